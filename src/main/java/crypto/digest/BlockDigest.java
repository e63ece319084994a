package crypto.digest;

import crypto.api.Digest;

/**
 * base implementation of block-based message digests.
 */
public abstract class BlockDigest implements Digest {
    /**
     * Holds a partly filled 4-byte word. xBufOff is how many bytes it holds, and it is 0 to 3
     * between calls.
     */
    private byte[] xBuf = new byte[4];
    private int xBufOff = 0;

    /**
     * Counts bytes consumed so far. finish() turns this into the message bit length.
     */
    private long byteCount;

    /**
     * Standard constructor
     */
    protected BlockDigest() {
    }

    /**
     * Works in three phases: complete a partly filled word one byte at a time, pass whole 4-byte
     * words straight to processBlock, then buffer the tail. The strict > means a run of exactly 4
     * aligned bytes goes through update(byte), which flushes it too.
     */
    @Override
    public void update(byte[] in, int inOff, int len) {
        //
        // fill the current word
        //
        while ((xBufOff != 0) && (len > 0)) {
            update(in[inOff]);

            inOff++;
            len--;
        }

        //
        // process whole words.
        //
        while (len > xBuf.length) {
            processBlock(in, inOff);

            inOff += xBuf.length;
            len -= xBuf.length;
            byteCount += xBuf.length;
        }

        // not enough to write a word so fill the buffer
        while (len > 0) {
            update(in[inOff]);

            inOff++;
            len--;
        }
    }

    public void finish() {
        // The bit length is taken before padding, because update(byte) also counts the pad bytes.
        // For example, 3 bytes gives 24.
        long bitLength = (byteCount << 3);

        //
        // add the pad bytes.
        //
        update((byte) 128);

        // Zero-fill until the current word is complete. The length is placed afterwards by
        // writeLength.
        while (xBufOff != 0) {
            update((byte) 0);
        }

        writeLength(bitLength);

        compressBlock();
    }

    /**
     * Buffers one byte. Every fourth byte flushes a full word to processBlock.
     */
    public void update(byte in) {
        xBuf[xBufOff++] = in;

        if (xBufOff == xBuf.length) {
            processBlock(xBuf, 0);
            xBufOff = 0;
        }

        byteCount++;
    }

    protected abstract void processBlock(byte[] input, int inputOff);

    protected abstract void compressBlock();

    protected abstract void writeLength(long bitLength);

    /**
     * reset the byte count and the word buffer.
     */
    @Override
    public void reset() {
        byteCount = 0;

        xBufOff = 0;
        for (int i = 0; i < xBuf.length; i++) {
            xBuf[ i ] = 0;
        }
    }

    /**
     * return the block length, in bytes.
     *
     * @return the block length, in bytes.
     */
    @Override
    public int getBlockLength() {
        // 64 bytes, that is, 16 four-byte words per compression.
        return 64;
    }
}
