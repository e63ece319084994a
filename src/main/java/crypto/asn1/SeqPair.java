package crypto.asn1;

import com.dean.asn1.Asn1Element;
import com.dean.asn1.Asn1EncodableVector;
import com.dean.asn1.Asn1Object;
import com.dean.asn1.Asn1ObjectIdentifier;
import com.dean.asn1.Asn1Primitive;
import com.dean.asn1.Asn1Sequence;
import com.dean.asn1.DerSequence;

public class SeqPair extends Asn1Object {
  private Asn1ObjectIdentifier algorithm;

  private Asn1Element parameters;
  
  
  public static SeqPair getInstance2(Object obj) {
    if (obj instanceof SeqPair)
      return (SeqPair)obj; 
    if (obj != null)
      return new SeqPair(Asn1Sequence.getInstance(obj)); 
    throw new IllegalArgumentException("null value in getInstance()");
  }

  private SeqPair(Asn1Sequence seq) {
    this.algorithm = (Asn1ObjectIdentifier)seq.getObjectAt(0);
    this.parameters = seq.getObjectAt(1);
  }
  
  @Override
  public Asn1Primitive toAsn1Primitive() {
    Asn1EncodableVector v = new Asn1EncodableVector();
    
    v.add(this.algorithm);
    v.add(this.parameters);

    return new DerSequence(v);
  }
  
  public Asn1ObjectIdentifier getAlgorithm() {
    return this.algorithm;
  }
  
  public Asn1Element getParameters() {
    return this.parameters;
  }
}
