/*
 * Interface holding one constant: the default exponent, 65537, as a BigInteger.
 */
package crypto.spec;

import java.math.BigInteger;

public interface KeyConstants {
	BigInteger DEFAULT_EXPONENT = BigInteger.valueOf(65537);
}
