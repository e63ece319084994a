/*
 * Defines hashing: feed input with update, write the result with doFinal, and reset for reuse.
 */
package hash;

public interface Digest
{
  String getAlgorithmName();
  
  int getDigestSize();
  
  void update(byte[] input, int inputOffset, int length);
  
  int doFinal(byte[] output, int outputOffset);
  
  void reset();
}
