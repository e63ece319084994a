package asn1.oid;

import com.dean.asn1.ObjectIdentifier;

/**
 * Fixed object identifiers; the dotted strings must stay exactly as written.
 */
public interface OidConstants {
    /** ASN.1对象标识符（Object Identifier） */
    ObjectIdentifier ALGORITHM_OID = new ObjectIdentifier("1.2.410.200004.1.4");
    ObjectIdentifier EXTENSION_OID = new ObjectIdentifier("1.2.410.200004.7.1.1.1");
}
