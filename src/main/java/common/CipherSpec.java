/*
 * Plain holder of five int cipher parameters as public fields, with no checks.
 */
package common;

public class CipherSpec {
	public int type;
	public int ivLength;
	public int blockSize;
	public int id;
	public int keyLength;
}
