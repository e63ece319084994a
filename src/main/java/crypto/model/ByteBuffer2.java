/*
 * Wraps a copied slice of a byte array as a ByteSource, though getData hands back that internal
 * copy directly.
 */
package crypto.model;

import crypto.core.ByteSource;

public class ByteBuffer2 implements ByteSource {

	private byte[] data;

	public ByteBuffer2(byte[] data) {
		this(data, 0, data.length);
	}

	public byte[] getData() {
		return this.data;
	}

	public ByteBuffer2(byte[] data, int offset, int len) {
		this.data = new byte[len];
		// A negative len fails at the allocation above; an out-of-range offset or len makes
		// arraycopy throw.
		System.arraycopy(data, offset, this.data, 0, len);
	}
}
