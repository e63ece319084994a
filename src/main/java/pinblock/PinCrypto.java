/*
 * Builds clear PIN blocks by packing nibbles into 8 or 16 bytes, and checks that PIN input is all
 * ASCII digits.
 */
package pinblock;

/**
 * ISO 9564-style PIN blocks: 8 bytes for DES/3DES (pinAlg 1-3), 16 for SM4 (pinAlg 4).
 */
public class PinCrypto {

	/**
	 * PIN field: nibble (pinBlockType - 1), PIN length, PIN digits, 0xF fill; XORed with the PAN
	 * field (the 12 rightmost PAN digits before the check digit, right-aligned) when a PAN is given.
	 */
	public static byte[] toPinBlock(byte pinAlg, byte pinBlockType, String pan, byte[] pin) {
		int len = pinAlg == 4 ? 16 : 8;
		byte[] nibbles = new byte[len * 2];
		java.util.Arrays.fill(nibbles, (byte) 0x0F);
		nibbles[0] = (byte) (pinBlockType - 1);
		nibbles[1] = (byte) pin.length;
		for (int i = 0; i < pin.length; i++) {
			nibbles[2 + i] = (byte) (pin[i] - '0');
		}
		byte[] block = new byte[len];
		for (int i = 0; i < len; i++) {
			// Two nibbles go into each byte, high nibble first. A PIN of 1234 with type 1 gives
			// the nibbles 0,4,1,2,3,4,F,F and so on, so the block starts 04 12 34 FF.
			block[i] = (byte) (nibbles[2 * i] << 4 | nibbles[2 * i + 1]);
		}
		if (pan != null) {
			String digits = pan.length() > 12 ? pan.substring(pan.length() - 13, pan.length() - 1) : pan;
			for (int i = 0; i < digits.length(); i++) {
				int pos = len * 2 - digits.length() + i;
				// Digits are right-aligned to the last nibble. With 12 digits in an 8-byte block,
				// positions run from 4 to 15, and even positions land in the high nibble.
				block[pos / 2] ^= (byte) ((digits.charAt(i) - '0') << (pos % 2 == 0 ? 4 : 0));
			}
		}
		return block;
	}

	public static boolean checkNumFormat(byte[] data) {
		for (byte b : data) {
			// An empty array passes, because the loop finds nothing to reject.
			if (b < '0' || b > '9') {
				return false;
			}
		}
		return true;
	}
}
