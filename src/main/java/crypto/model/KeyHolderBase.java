/*
 * Extends KeyHolder without adding fields or methods, and is itself extended.
 */
package crypto.model;

public class KeyHolderBase extends KeyHolder {

}
