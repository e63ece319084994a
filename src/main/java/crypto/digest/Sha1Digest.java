/*
 * Computes SHA-1 digests on top of BlockDigest, which buffers input bytes and passes each complete
 * 4-byte word to processBlock. processBlock packs words big-endian into schedule and calls
 * compressBlock after every 16 words, that is, each 64-byte block, which folds the block into the
 * five chaining values. digest calls finish, which appends the 0x80 pad byte, zero bytes up to the
 * word boundary and, through writeLength, the message bit length. It then writes 20 output bytes
 * and resets, so the object can hash another message.
 */
package crypto.digest;

import org.bouncycastle.util.Pack;

public class Sha1Digest
        extends BlockDigest {
    /**
     * The five chaining values are carried from block to block and are what digest outputs.
     */
    private int hashA;

    private int hashB;
    private int hashC;
    private int hashD;
    private int hashE;

    /**
     * The number of words of the current block already in schedule, from 0 to 15.
     */
    private int wordCount;

    /**
     * Slots 0 to 15 hold the block's words; compressBlock fills slots 16 to 79 by expansion.
     */
    private int[] schedule = new int[80];

    /**
     * Standard constructor
     */
    public Sha1Digest() {
        // reset loads the initial chaining values, so a new instance is ready for update.
        reset();
    }

    /**
     * return the algorithm name
     *
     * @return the algorithm name
     */
    @Override
    public String getAlgorithmName() {
        return "SHA-1";
    }

    /**
     * return the size, in bytes, of the digest produced by this message digest.
     *
     * @return the size, in bytes, of the digest produced by this message digest.
     */
    @Override
    public int getDigestLength() {
        return 20;
    }

    @Override
    protected void processBlock(byte[] in, int inOff) {
        // Bytes 01 02 03 04 pack to 0x01020304. The first byte needs no 0xff mask because shifting
        // left by 24 discards its sign-extension bits; the other bytes are masked so a negative
        // byte cannot set higher bits.
        schedule[ wordCount ] = in[inOff ] << 24
                | (in[inOff + 1] & 0xff) << 16
                | (in[inOff + 2] & 0xff) << 8
                | (in[inOff + 3] & 0xff);

        // The 16th word completes a 64-byte block, which is compressed at once.
        if (++wordCount == 16) {
            compressBlock();
        }
    }

    @Override
    public int digest(byte[] out, int outOff) {
        // finish pads and compresses the last block; since digest resets afterwards, it yields one
        // result per message.
        finish();

        // out must have 20 bytes free from outOff; each chaining value is written most significant
        // byte first.
        Pack.intToBigEndian(this.hashA, out, outOff);
        Pack.intToBigEndian(this.hashB, out, outOff + 4);
        Pack.intToBigEndian(this.hashC, out, outOff + 8);
        Pack.intToBigEndian(this.hashD, out, outOff + 12);
        Pack.intToBigEndian(this.hashE, out, outOff + 16);

        // The reset lets the same object hash the next message.
        this.reset();

        return 20;
    }

    @Override
    protected void compressBlock() {
        // Expands 16 words to 80: each new word is the XOR of the words 3, 8, 14 and 16 positions
        // back, rotated left by one bit.
        for (int ti = 16; ti < 80;  ti++) {
            int t16 = schedule[ti - 3] ^ schedule[ti - 8] ^ schedule[ti - 14] ^ schedule[ti - 16];

            schedule[ti] = t16 << 1 | t16 >>> 31;
        }

        // The steps work on copies; the chaining values change only after all 80 steps.
        int a = hashA;
        int b = hashB;
        int c = hashC;
        int d = hashD;
        int e = hashE;

        //
        // Additive constants
        //
        int k = 1518500249;

        int idx = 0;
        // Each iteration runs five steps and rotates the roles of a to e by naming a different
        // variable as the target, rather than moving values around. Four iterations cover 20
        // steps, and idx runs from 0 to 79 across the four loops. Each step adds a left rotation
        // by 5, the round function, the target, the next schedule word and k, then rotates one
        // variable left by 30 (written as << 30 | >>> 2).
        for (int j = 0; j < 4;  j++) {
            e = (a << 5 | a >>> 27) + ch(b, c, d) + e + schedule[idx++] + k;
            b = b << 30 | b >>> 2;

            d = (e << 5 | e >>> 27) + ch(a, b, c) + d + schedule[idx++] + k;
            a = a << 30 | a >>> 2;

            c = (d << 5 | d >>> 27) + ch(e, a, b) + c + schedule[idx++] + k;
            e = e << 30 | e >>> 2;

            b = (c << 5 | c >>> 27) + ch(d, e, a) + b + schedule[idx++] + k;
            d = d << 30 | d >>> 2;

            a = (b << 5 | b >>> 27) + ch(c, d, e) + a + schedule[idx++] + k;
            c = c << 30 | c >>> 2;
        }

        //
        // Additive constants
        //
        k = 1859775393;
        // Steps 20 to 39 use the parity function with the second constant.
        for (int j = 0; j < 4;  j++) {
            e = (a << 5 | a >>> 27) + parity(b, c, d) + e + schedule[idx++] + k;
            b = b << 30 | b >>> 2;
            d = (e << 5 | e >>> 27) + parity(a, b, c) + d + schedule[idx++] + k;
            a = a << 30 | a >>> 2;

            c = (d << 5 | d >>> 27) + parity(e, a, b) + c + schedule[idx++] + k;
            e = e << 30 | e >>> 2;
            b = (c << 5 | c >>> 27) + parity(d, e, a) + b + schedule[idx++] + k;
            d = d << 30 | d >>> 2;

            a = (b << 5 | b >>> 27) + parity(c, d, e) + a + schedule[idx++] + k;
            c = c << 30 | c >>> 2;
        }
        //
        // Additive constants
        //
        k = -1894007588;
        // Steps 40 to 59 use the majority function.
        for (int j = 0; j < 4;  j++) {
            e = (a << 5 | a >>> 27) + maj(b, c, d) + e + schedule[idx++] + k;
            b = b << 30 | b >>> 2;
            d = (e << 5 | e >>> 27) + maj(a, b, c) + d + schedule[idx++] + k;
            a = a << 30 | a >>> 2;

            c = (d << 5 | d >>> 27) + maj(e, a, b) + c + schedule[idx++] + k;
            e = e << 30 | e >>> 2;
            b = (c << 5 | c >>> 27) + maj(d, e, a) + b + schedule[idx++] + k;
            d = d << 30 | d >>> 2;

            a = (b << 5 | b >>> 27) + maj(c, d, e) + a + schedule[idx++] + k;
            c = c << 30 | c >>> 2;
        }
        //
        // Additive constants
        //
        k = -899497514;
        // Steps 60 to 79 use parity again with the fourth constant; j <= 3 also gives four
        // iterations.
        for (int j = 0; j <= 3;  j++) {
            e = (a << 5 | a >>> 27) + parity(b, c, d) + e + schedule[idx++] + k;
            b = b << 30 | b >>> 2;
            d = (e << 5 | e >>> 27) + parity(a, b, c) + d + schedule[idx++] + k;
            a = a << 30 | a >>> 2;

            c = (d << 5 | d >>> 27) + parity(e, a, b) + c + schedule[idx++] + k;
            e = e << 30 | e >>> 2;
            b = (c << 5 | c >>> 27) + parity(d, e, a) + b + schedule[idx++] + k;
            d = d << 30 | d >>> 2;

            a = (b << 5 | b >>> 27) + parity(c, d, e) + a + schedule[idx++] + k;
            c = c << 30 | c >>> 2;
        }

        // The block's result is added to the running state, with int wrap-around.
        hashA += a;
        hashB += b;
        hashC += c;
        hashD += d;
        hashE += e;

        //
        // reset start of the buffer.
        //
        wordCount = 0;
        // Clearing words 0 to 15 matters for the last block: finish pads only to a word boundary,
        // so the words between the padding and the length must already be zero.
        for (int ti = 0; ti < 16;  ti++) {
            schedule[ti] = 0;
        }
    }

    @Override
    protected void writeLength(long bitLength) {
        // The length fills words 14 and 15; if 15 words are already used, the block is compressed
        // first and the length goes into a fresh zeroed block. For example, a 3-byte message pads
        // to one word, so wordCount is 1 and the length 24 lands in word 15 of the same block.
        if (wordCount > 14) {
            compressBlock();
        }

        schedule[14] = (int) (bitLength >>> 32);
        // The high half of the 64-bit count goes into word 14 and the low 32 bits into word 15.
        schedule[15] = (int) (bitLength & -1L);
    }

    /**
     * Bitwise choose: each result bit comes from y where x is 1 and from z where x is 0.
     */
    private int ch(int x, int y, int z) {
        return x & y | (~x & z);
    }

    /**
     * Bitwise majority: a result bit is set when at least two of the three inputs have it set.
     */
    private int maj(int x, int y, int z) {
        return x & y | x & z | y & z;
    }

    /**
     * A result bit is set when an odd number of the inputs have it set.
     */
    private int parity(int x, int y, int z) {
        return x ^ y ^ z;
    }

    /**
     * reset the chaining variables
     */
    @Override
    public void reset() {
        // super.reset clears BlockDigest's byte buffer and count; the lines below reset this
        // class's state.
        super.reset();

        //
        // initial values
        //
        hashA = 0x67452301;
        hashB = 0xefcdab89;
        hashC = 0x98badcfe;
        hashD = 0x10325476;
        hashE = 0xc3d2e1f0;

        wordCount = 0;

        // Clearing all 80 words discards any partial block.
        for (int i = 0; i != schedule.length; i++) {
            schedule[ i ] = 0;
        }
    }
}
