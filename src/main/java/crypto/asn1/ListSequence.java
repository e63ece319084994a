/*
 * Wraps an ASN.1 SEQUENCE, reads each element as a PairList and re-encodes them as a DER sequence
 * on demand. Equality, hashing and the text form are delegated to a SequenceOps helper, which is
 * SequenceDefaults.INSTANCE by default.
 */
package crypto.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

import style.SequenceDefaults;

import java.util.Enumeration;

public class ListSequence extends ASN1Object implements ASN1Encodable {
  private static SequenceOps DEFAULT_HELPER = SequenceDefaults.INSTANCE;

  private PairList[] items;

  private boolean hashed;
  
  private int hash;
  private SequenceOps helper;

  
  private ListSequence(ASN1Sequence seq) {
    this(DEFAULT_HELPER, seq);
  }
  
  @Override
  public ASN1Primitive toASN1Primitive() {
    return new DERSequence(this.items);
  }
  
  /**
   * Compares encodings first. Only when they differ is the other object parsed into a ListSequence
   * and passed to the helper, and a parse failure returns false instead of throwing.
   */
  public boolean equals(Object o) {
    boolean isequal;
    if (o == this)
      return true; 
    if (!(o instanceof ListSequence) && !(o instanceof ASN1Sequence))
      return false; 
    ListSequence other = null;
    ASN1Primitive obj = ((ASN1Encodable)o).toASN1Primitive();
    if (toASN1Primitive().equals(obj))
      return true; 
    try {
      other = new ListSequence(ASN1Sequence.getInstance(((ASN1Encodable)o).toASN1Primitive()));
      isequal = this.helper.isEqual(this, other);
    } catch (Exception e) {
      return false;
    } 
    return isequal;
  }
  
  /**
   * Returns a new array, so callers cannot reorder or replace entries; the PairList objects inside
   * are shared.
   */
  public PairList[] getItems() {
    PairList[] source = this.items;
    PairList[] ss = new PairList[source.length];
    System.arraycopy(source, 0, ss, 0, ss.length);
    return ss;
  }
  
  /**
   * Computed once by the helper and cached. items never change after construction, so the cached
   * value stays valid.
   */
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
  
  /**
   * Converts the elements in order. An element that is not a set makes PairList.getInstance throw,
   * which aborts construction.
   */
  private ListSequence(SequenceOps helper, ASN1Sequence seq) {
    this.helper = helper;
    this.items = new PairList[seq.size()];
    int count = 0;
    for (Enumeration en = seq.getObjects(); en.hasMoreElements(); count++)
      this.items[count] = PairList.getInstance(en.nextElement()); 
  }
}
