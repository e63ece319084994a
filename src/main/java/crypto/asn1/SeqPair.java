/*
 * Holds an algorithm identifier and its parameters, read from the first two elements of an ASN.1
 * SEQUENCE and written back as a two-element DER sequence.
 */
package crypto.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class SeqPair extends ASN1Object {
  private ASN1ObjectIdentifier algorithm;

  private ASN1Encodable parameters;
  
  
  /**
   * Unlike PairList.getInstance, this rejects null with IllegalArgumentException.
   */
  public static SeqPair getInstance2(Object obj) {
    if (obj instanceof SeqPair)
      return (SeqPair)obj; 
    if (obj != null)
      return new SeqPair(ASN1Sequence.getInstance(obj)); 
    throw new IllegalArgumentException("null value in getInstance()");
  }

  /**
   * Element 0 must be an object identifier or the cast fails, and element 1 is required. Anything
   * after element 1 is dropped, so re-encoding a three-element sequence yields two elements.
   */
  private SeqPair(ASN1Sequence seq) {
    this.algorithm = (ASN1ObjectIdentifier)seq.getObjectAt(0);
    this.parameters = seq.getObjectAt(1);
  }
  
  @Override
  public ASN1Primitive toASN1Primitive() {
    ASN1EncodableVector v = new ASN1EncodableVector();
    
    v.add(this.algorithm);
    v.add(this.parameters);

    return new DERSequence(v);
  }
  
  public ASN1ObjectIdentifier getAlgorithm() {
    return this.algorithm;
  }
  
  public ASN1Encodable getParameters() {
    return this.parameters;
  }
}
