/*
 * Plain carrier of a work key's algorithm id, key material and IV.
 */
package keys;

public class E2eKeyContext {
	public int keyId;
	public SymKeyStruct symKey;
	public byte[] iv;
}
