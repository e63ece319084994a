/*
 * Adds no members to RequestBase and exists as a distinct type.
 */
package crypto.model;

public class SignatureRequest extends RequestBase {

}
