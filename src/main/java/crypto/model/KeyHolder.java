/*
 * A ByteSource implementation with an empty body, extended by several holder types.
 */
package crypto.model;

import crypto.core.ByteSource;

public class KeyHolder implements ByteSource {

}
