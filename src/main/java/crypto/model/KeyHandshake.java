/*
 * Adds no members to ResponseBase; it serves only as a separate type.
 */
package crypto.model;

public class KeyHandshake extends ResponseBase {

}
