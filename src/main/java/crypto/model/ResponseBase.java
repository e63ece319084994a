/*
 * Empty base class with no fields or methods, for response types to extend.
 */
package crypto.model;

public class ResponseBase {
}
