/*
 * Builds a tree of ASN.1 object identifiers from one root arc, each constant made by appending
 * components to an earlier one. Interface fields are implicitly public, static and final and are
 * set in textual order, so each helper may only read constants declared above its own field, or it
 * would see null.
 */
package oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Object identifiers under the 2.16.840.1.101.3.4 arc
 */
public interface ObjectIdentifiers
{
  static ASN1ObjectIdentifier NIST_ARC = new ASN1ObjectIdentifier("2.16.840.1.101.3.4");
  static ASN1ObjectIdentifier NIST_AES = NIST_ARC.branch("2.1");
  static ASN1ObjectIdentifier NIST_SHA = NIST_ARC.branch("2.2");
  static ASN1ObjectIdentifier NIST_SIGN = NIST_ARC.branch("2.3");
  static ASN1ObjectIdentifier NIST_DSA = NIST_ARC.branch("2.4");
  
  /**
   * Resolves to 2.16.840.1.101.3.4.1, and the helper-computed constants below branch from it; for
   * example, SIGNATURE_OIDS becomes 2.16.840.1.101.3.4.1.5 and HASH_OIDS 2.16.840.1.101.3.4.1.22.
   */
  static ASN1ObjectIdentifier ISO_ARC = NIST_ARC.branch("1");
  static ASN1ObjectIdentifier ISO_ROOT_OIDS = initG();
  static ASN1ObjectIdentifier initG()
  {
    ISO_ARC.branch("1");
    return ISO_ARC.branch("2");
  }

  static ASN1ObjectIdentifier SIGNATURE_OIDS = initH();
  static ASN1ObjectIdentifier initH()
  {
    ISO_ARC.branch("3");
    ISO_ARC.branch("4");
    return ISO_ARC.branch("5");
  }
  
  static ASN1ObjectIdentifier HASH_OIDS = initI();
  static ASN1ObjectIdentifier initI()
  {
    ISO_ARC.branch("6");
    ISO_ARC.branch("7");
    ISO_ARC.branch("21");
    return ISO_ARC.branch("22");
  }
  
  static ASN1ObjectIdentifier KEY_WRAP_OIDS = initJ();
  static ASN1ObjectIdentifier initJ()
  {
    ISO_ARC.branch("23");
    ISO_ARC.branch("24");
    return ISO_ARC.branch("25");
  }
  
  static ASN1ObjectIdentifier CIPHER_OIDS = initK();
  static ASN1ObjectIdentifier initK()
  {
    ISO_ARC.branch("26");
    ISO_ARC.branch("27");
    ISO_ARC.branch("41");
    return ISO_ARC.branch("42");
  }
  
  static ASN1ObjectIdentifier KEY_AGREEMENT_OIDS = initL();
  static ASN1ObjectIdentifier initL()
  {
    ISO_ARC.branch("43");
    ISO_ARC.branch("44");
    return ISO_ARC.branch("45");
  }
  
  static ASN1ObjectIdentifier PRIVACY_OIDS = initM();
  static ASN1ObjectIdentifier initM()
  {
    ISO_ARC.branch("46");
    ISO_ARC.branch("47");
    // Unlike the other helpers, the returned value branches from NIST_ARC rather than ISO_ARC,
    // giving 2.16.840.1.101.3.4.3.
    return NIST_ARC.branch("3");
  }
  
  // creates the leaf identifiers below PRIVACY_OIDS
  static boolean initialized = initialize();
  /**
   * Returns true only so it can set the initialized field, which is declared after PRIVACY_OIDS
   * and so runs once that constant is set.
   */
  static boolean initialize()
  {
    PRIVACY_OIDS.branch("1");
    PRIVACY_OIDS.branch("2");
    PRIVACY_OIDS.branch("3");
    PRIVACY_OIDS.branch("4");
    return true;
  }
}
