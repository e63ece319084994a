/*
 * An empty subclass of KeyHolderBase that declares no members.
 */
package crypto.model;

public class KeyHolderExtended extends KeyHolderBase {

}
