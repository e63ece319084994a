/*
 * Declares six ASN.1 object identifiers as Bouncy Castle constants, named for signature, key
 * exchange, encryption, hash, key derivation and MAC.
 */
package app.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/** OID常量  */
public interface OidConstants {
	/**
	 * These three share one prefix and differ only in the last arc; the next three use a sibling
	 * prefix.
	 */
	public static final ASN1ObjectIdentifier signatureOid = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.1.2");
	public static final ASN1ObjectIdentifier keyExchangeOid = new ASN1ObjectIdentifier(
			"1.2.392.200011.61.1.1.1.3");
	public static final ASN1ObjectIdentifier encryptionOid = new ASN1ObjectIdentifier(
			"1.2.392.200011.61.1.1.1.4");
	public static final ASN1ObjectIdentifier hashOid = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.3.2");
	public static final ASN1ObjectIdentifier kdfOid = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.3.3");
	public static final ASN1ObjectIdentifier macOid = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.3.4");
}
