/*
 * A ByteSource that holds another ByteSource and exposes it through getDelegate.
 */
package crypto.model;

import crypto.core.ByteSource;

public class DelegatingKeyHolder implements ByteSource {

	private ByteSource delegate;

	public ByteSource getDelegate() {
		return this.delegate;
	}

}
