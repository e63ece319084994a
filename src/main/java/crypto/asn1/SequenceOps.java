/*
 * Strategy to which ListSequence hands its hashing, equality test and text form.
 */
package crypto.asn1;

public interface SequenceOps {
  int computeHash(ListSequence paramListSequence);
  
  boolean isEqual(ListSequence paramListSequence1, ListSequence paramListSequence2);
  
  String describe(ListSequence paramListSequence);
}
