/*
 * Streaming hash contract: update feeds bytes in, and digest writes the result into a caller's
 * buffer at an offset.
 */
package crypto.api;

public interface Digest {
    String getAlgorithmName();

    int getDigestLength();

    void update(byte[] in, int inOff, int len);

    int digest(byte[] out, int outOff);

    void reset();

    int getBlockLength();
}
