/*
 * An empty subclass of SecretHolder that adds no behaviour.
 */
package crypto.model;

public class SecretHolderExtended extends SecretHolder {

}
