package crypto.asn1;

import com.dean.asn1.Asn1Element;
import com.dean.asn1.Asn1Encodable;
import com.dean.asn1.Asn1Object;
import com.dean.asn1.Asn1Primitive;
import com.dean.asn1.Asn1Sequence;
import com.dean.asn1.DerSequence;

import style.SequenceDefaults;

import java.util.Enumeration;

public class ListSequence extends Asn1Object implements Asn1Encodable {
  private static SequenceOps DEFAULT_HELPER = SequenceDefaults.INSTANCE;

  private PairList[] items;

  private boolean hashed;
  
  private int hash;
  private SequenceOps helper;

  
  private ListSequence(Asn1Sequence seq) {
    this(DEFAULT_HELPER, seq);
  }
  
  @Override
  public Asn1Primitive toAsn1Primitive() {
    return new DerSequence(this.items);
  }
  
  public boolean equals(Object o) {
    boolean isequal;
    if (o == this)
      return true; 
    if (!(o instanceof ListSequence) && !(o instanceof Asn1Sequence))
      return false; 
    ListSequence other = null;
    Asn1Primitive obj = ((Asn1Element)o).toAsn1Primitive();
    if (toAsn1Primitive().equals(obj))
      return true; 
    try {
      other = new ListSequence(Asn1Sequence.getInstance(((Asn1Element)o).toAsn1Primitive()));
      isequal = this.helper.isEqual(this, other);
    } catch (Exception e) {
      return false;
    } 
    return isequal;
  }
  
  public PairList[] getItems() {
    PairList[] source = this.items;
    PairList[] ss = new PairList[source.length];
    System.arraycopy(source, 0, ss, 0, ss.length);
    return ss;
  }
  
  public int hashCode() {
    if (!this.hashed) {
      this.hashed = true;
      this.hash = this.helper.computeHash(this);
    } 
    return this.hash;
  }
  
  public String toString() {
    return this.helper.describe(this);
  }
  
  private ListSequence(SequenceOps helper, Asn1Sequence seq) {
    this.helper = helper;
    this.items = new PairList[seq.size()];
    int count = 0;
    for (Enumeration en = seq.getObjects(); en.hasMoreElements(); count++)
      this.items[count] = PairList.getInstance(en.nextElement()); 
  }
}
