/*
 * Adds nothing to ResponseBase; its body is empty.
 */
package crypto.model;

public class KeyResponse extends ResponseBase {

}
