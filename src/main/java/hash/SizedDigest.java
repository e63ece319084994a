/*
 * Extends Digest with a byte length reported by getByteLength.
 */
package hash;

public interface SizedDigest
  extends Digest
{
  int getByteLength();
}
