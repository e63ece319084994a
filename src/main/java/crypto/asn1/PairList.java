package crypto.asn1;

import com.dean.asn1.Asn1Object;
import com.dean.asn1.Asn1Primitive;
import com.dean.asn1.Asn1Set;

public class PairList extends Asn1Object {
  private Asn1Set list;
  
  public static PairList getInstance(Object obj) {
    if (obj instanceof PairList)
      return (PairList)obj; 
    if (obj != null)
      return new PairList(Asn1Set.getInstance(obj)); 
    return null;
  }

  private PairList(Asn1Set set) {
    this.list = set;
  }

  @Override
  public Asn1Primitive toAsn1Primitive() {
    return this.list;
  }
  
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
