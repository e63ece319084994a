/*
 * Empty marker interface with no methods; implementing it adds no behaviour.
 */
package crypto.core;

public interface ByteSource {
}
