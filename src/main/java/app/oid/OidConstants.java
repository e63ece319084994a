package app.oid;

import com.dean.asn1.ObjectIdentifier;

/** OID常量  */
public interface OidConstants {
	/**
	 * Each constant wraps a fixed dotted OID string; callers compare against these shared
	 * instances, so changing a string changes what every user matches.
	 */
	public static final ObjectIdentifier signatureOid = new ObjectIdentifier("1.2.392.200011.61.1.1.1.2");
	public static final ObjectIdentifier keyExchangeOid = new ObjectIdentifier(
			"1.2.392.200011.61.1.1.1.3");
	public static final ObjectIdentifier encryptionOid = new ObjectIdentifier(
			"1.2.392.200011.61.1.1.1.4");
	public static final ObjectIdentifier hashOid = new ObjectIdentifier("1.2.392.200011.61.1.1.3.2");
	public static final ObjectIdentifier kdfOid = new ObjectIdentifier("1.2.392.200011.61.1.1.3.3");
	public static final ObjectIdentifier macOid = new ObjectIdentifier("1.2.392.200011.61.1.1.3.4");
}
