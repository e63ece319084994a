/*
 * Wraps an ASN.1 SET whose elements are read as SeqPair values, with accessors for the first
 * element, all elements, or whether there is more than one.
 */
package crypto.asn1;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;

public class PairList extends ASN1Object {
  private ASN1Set list;
  
  /**
   * Returns the argument unchanged if it is already a PairList, and null for null. Anything else
   * must convert to an ASN1Set.
   */
  public static PairList getInstance(Object obj) {
    if (obj instanceof PairList)
      return (PairList)obj; 
    if (obj != null)
      return new PairList(ASN1Set.getInstance(obj)); 
    return null;
  }

  private PairList(ASN1Set set) {
    this.list = set;
  }

  @Override
  public ASN1Primitive toASN1Primitive() {
    return this.list;
  }
  
  /**
   * Returns null for an empty set. Elements are converted on every call and not cached.
   */
  public SeqPair getFirst() {
    if (this.list.size() == 0)
      return null; 
    return SeqPair.getInstance2(this.list.getObjectAt(0));
  }
  
  public SeqPair[] getAll() {
    SeqPair[] result = new SeqPair[this.list.size()];
    for (int i = 0; i != result.length; i++)
      result[i] = SeqPair.getInstance2(this.list.getObjectAt(i)); 
    return result;
  }
  
  public boolean hasMultiple() {
    return (this.list.size() > 1);
  }
}
