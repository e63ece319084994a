/*
 * Empty base class with no fields or methods, for request types to extend.
 */
package crypto.model;

public class RequestBase {
}
