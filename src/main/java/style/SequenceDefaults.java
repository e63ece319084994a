/*
 * Implements SequenceOps over a ListSequence's item array: hash and equality go through
 * Arrays.hashCode and Arrays.equals, so they follow each item's own equals and hashCode, and the
 * text is the toString of a DERSequence built from the items.
 */
package style;

import java.util.Arrays;

import org.bouncycastle.asn1.DERSequence;

import crypto.asn1.ListSequence;
import crypto.asn1.SequenceOps;

/**
 * Default SequenceOps: hash, equality and text of a ListSequence by its items' DER encodings.
 */
public class SequenceDefaults implements SequenceOps {
  public static final SequenceOps INSTANCE = new SequenceDefaults();

  @Override
  public int computeHash(ListSequence seq) {
    return Arrays.hashCode(seq.getItems());
  }

  @Override
  public boolean isEqual(ListSequence seq1, ListSequence seq2) {
    return Arrays.equals(seq1.getItems(), seq2.getItems());
  }

  @Override
  public String describe(ListSequence seq) {
    return new DERSequence(seq.getItems()).toString();
  }
}
