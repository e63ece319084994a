/*
 * Empty class that declares no members and adds no behaviour.
 */
package crypto.spec;

public class KeySpec {
}
