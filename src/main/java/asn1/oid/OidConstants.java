/*
 * Holds two fixed ASN.1 object identifiers as Bouncy Castle objects for shared use.
 */
package asn1.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface OidConstants {
    /** ASN.1对象标识符（Object Identifier） */
    ASN1ObjectIdentifier ALGORITHM_OID = new ASN1ObjectIdentifier("1.2.410.200004.1.4");
    ASN1ObjectIdentifier EXTENSION_OID = new ASN1ObjectIdentifier("1.2.410.200004.7.1.1.1");
}
