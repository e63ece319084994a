/*
 * Carries a key's parameters, spec and modulus together. The constructor sets the exponent to
 * DEFAULT_EXPONENT and leaves data null. Because the fields are package-private, other code in
 * this package may still change them.
 */
package crypto.model;

import java.math.BigInteger;

import crypto.spec.KeyConstants;
import crypto.spec.KeyParams;
import crypto.spec.KeySpec;

public class KeyPairData implements KeyConstants {

	KeyParams keyParams;
	KeySpec keySpec;
	BigInteger modulus;
	BigInteger exponent;
	byte[] data;

	public KeyPairData(KeyParams keyParams, KeySpec keySpec, BigInteger modulus) {
		this.keyParams = keyParams;
		this.keySpec = keySpec;
		this.modulus = modulus;
		// DEFAULT_EXPONENT resolves through the implemented KeyConstants interface, so no import
		// or qualifier is needed.
		this.exponent = DEFAULT_EXPONENT;
		this.data = null;
	}

	public KeyParams getKeyParams() {
		return keyParams;
	}

	public KeySpec getKeySpec() {
		return keySpec;
	}

	public BigInteger getExponent() {
		return exponent;
	}

	public BigInteger getModulus() {
		return modulus;
	}

	public byte[] getData() {
		return data;
	}
}
