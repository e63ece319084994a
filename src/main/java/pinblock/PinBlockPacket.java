/*
 * Mutable holder for the header fields written before an encrypted PIN block. Each field has a
 * plain getter and setter, and arrays are stored and returned as given, without copying.
 */
package pinblock;

/**
 * Header sent before an E2E-encrypted PIN block (SecApiClient.serializePacket).
 */
public class PinBlockPacket {
	private byte version;
	private byte pinType;
	/**
	 * Array fields stay null until they are set, and byte fields default to 0.
	 */
	private byte[] packetId;
	private byte[] keyId;
	private byte pinAlg;
	private byte keyVersion;
	private byte keyIndex;
	private byte[] pinOffset;
	private byte pinBlockFormat;
	private byte pinBlockType;
	/**
	 * data starts as an empty array and has no setter, so getData returns that empty array unless
	 * code in this class replaces it.
	 */
	private byte[] data = new byte[0];

	public byte getVersion() {
		return version;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	public byte getPinType() {
		return pinType;
	}

	public void setPinType(byte pinType) {
		this.pinType = pinType;
	}

	public byte[] getPacketId() {
		return packetId;
	}

	public void setPacketId(byte[] packetId) {
		this.packetId = packetId;
	}

	public byte[] getKeyId() {
		return keyId;
	}

	public void setKeyId(byte[] keyId) {
		this.keyId = keyId;
	}

	public byte getPinAlg() {
		return pinAlg;
	}

	public void setPinAlg(byte pinAlg) {
		this.pinAlg = pinAlg;
	}

	public byte getKeyVersion() {
		return keyVersion;
	}

	public void setKeyVersion(byte keyVersion) {
		this.keyVersion = keyVersion;
	}

	public byte getKeyIndex() {
		return keyIndex;
	}

	public void setKeyIndex(byte keyIndex) {
		this.keyIndex = keyIndex;
	}

	public byte[] getPinOffset() {
		return pinOffset;
	}

	public void setPinOffset(byte[] pinOffset) {
		this.pinOffset = pinOffset;
	}

	public byte getPinBlockFormat() {
		return pinBlockFormat;
	}

	public void setPinBlockFormat(byte pinBlockFormat) {
		this.pinBlockFormat = pinBlockFormat;
	}

	public byte getPinBlockType() {
		return pinBlockType;
	}

	public void setPinBlockType(byte pinBlockType) {
		this.pinBlockType = pinBlockType;
	}

	public byte[] getData() {
		return data;
	}
}
