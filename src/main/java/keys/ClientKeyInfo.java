/*
 * Holds one parsed key record and exposes its fields under the names the PIN and end-to-end code
 * uses, deriving several values on the fly. Setters store values as given, arrays included,
 * without copying. Getters slice the reserved bytes and the key value at call time, so reserved
 * must hold at least 18 bytes and keyValue at least 8 before those getters are used.
 */
package keys;

import java.util.Arrays;

import app.crypto.CryptoUtils;

/**
 * One 291-byte key record as KeyInfoParser reads it. The 19 reserved bytes carry the ids of the
 * four 32-byte work keys of the key value (4-byte big-endian each), the PIN block type and the key
 * version; the PIN offset is the last 8 bytes of the key value.
 */
public class ClientKeyInfo {
	private byte dataType;
	private String dateTime;
	private String userFlag;
	private byte masterKeyIndex;
	private byte encryptType;
	private byte[] keyValue;
	private int algId;
	private int keyId;
	private int keyProperty;
	private int keyLength;
	private byte[] reserved;
	private byte[] serviceId;

	public void setDataType(byte dataType) {
		this.dataType = dataType;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setUserFlag(String userFlag) {
		this.userFlag = userFlag;
	}

	public void setMasterKeyIndex(byte masterKeyIndex) {
		this.masterKeyIndex = masterKeyIndex;
	}

	public void setEncryptType(byte encryptType) {
		this.encryptType = encryptType;
	}

	public void setKeyValue(byte[] keyValue) {
		this.keyValue = keyValue;
	}

	public void setAlgId(int algId) {
		this.algId = algId;
	}

	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	public void setKeyProperty(int keyProperty) {
		this.keyProperty = keyProperty;
	}

	public void setKeyLength(int keyLength) {
		this.keyLength = keyLength;
	}

	public void setReserved(byte[] reserved) {
		this.reserved = reserved;
	}

	public void setServiceId(byte[] serviceId) {
		this.serviceId = serviceId;
	}

	/** 用户标识: the node the record was issued for. */
	public String getRegionCode() {
		return userFlag;
	}

	public byte[] getDataTypeBytes() {
		// Wraps the byte in a new one-element array on every call.
		return new byte[] { dataType };
	}

	/** Lowest byte of the key property. */
	public byte getMode() {
		// The cast keeps only the low 8 bits, so a keyProperty of 0x0102 gives 0x02.
		return (byte) keyProperty;
	}

	/** "E" and the 5-byte service id, e.g. E00010. */
	public String getServiceCode() {
		// new String decodes the raw service id bytes with the platform default charset.
		return "E" + new String(serviceId);
	}

	/**
	 * This getter and getKeyIndex return the same masterKeyIndex field.
	 */
	public byte getWorkKeyIndex() {
		return masterKeyIndex;
	}

	public byte getKeyIndex() {
		return masterKeyIndex;
	}

	public int getFirstKeyId() {
		return workKeyId(0);
	}

	public int getSecondKeyId() {
		return workKeyId(1);
	}

	public int getThirdKeyId() {
		return workKeyId(2);
	}

	public int getFourthKeyId() {
		return workKeyId(3);
	}

	private int workKeyId(int i) {
		// Id i sits at bytes 4i to 4i+3 of reserved; for i = 2 that is bytes 8 to 11, which
		// CryptoUtils.bytesToInt turns into an int.
		return CryptoUtils.bytesToInt(Arrays.copyOfRange(reserved, i * 4, i * 4 + 4));
	}

	public byte[] getWorkKeyBytes() {
		return keyValue;
	}

	public int getPinAlg() {
		return algId;
	}

	/** [0] data type, [1] PIN block type. */
	public byte[] getPinBlockInfo() {
		// reserved[16] comes right after the four 4-byte key ids, which fill bytes 0 to 15.
		return new byte[] { dataType, reserved[16] };
	}

	public String getKeyId() {
		return String.valueOf(keyId);
	}

	public byte getKeyVersion() {
		// Byte 17 of reserved, right after the PIN block type.
		return reserved[17];
	}

	public byte[] getPinOffset() {
		// With a 32-byte key value this copies bytes 24 to 31; a value shorter than 8 bytes gives
		// a negative start index, and copyOfRange throws.
		return Arrays.copyOfRange(keyValue, keyValue.length - 8, keyValue.length);
	}
}
