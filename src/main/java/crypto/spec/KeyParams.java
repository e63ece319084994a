/*
 * Empty class with no fields or methods of its own.
 */
package crypto.spec;

public class KeyParams {
}
