/*
 * Key bytes plus a separate length; the callers shown copy only the first keyLength bytes of key.
 */
package keys;

public class SymKeyStruct {
	public byte[] key;
	public int keyLength;
}
