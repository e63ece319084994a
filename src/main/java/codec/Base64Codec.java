/*
 * A standard Base64 codec using '+', '/' and '=' padding. encode turns each full 3-byte group into
 * four alphabet characters and pads a 1- or 2-byte tail. decode trims trailing whitespace and
 * skips whitespace between the characters of every group except the last. It decodes the full
 * groups directly and hands the final four characters to encodeGroup, which handles padding. The
 * constructor fills decodeTable from ALPHABET, so both directions share one character mapping, and
 * input characters must be below 128 to index it.
 */
package codec;

import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec implements ByteCodec {
    /** used to translate a six bit value into one of 64 printable characters */
    protected final byte[] ALPHABET = new byte[]
            {
                    (byte)'A', (byte)'B', (byte)'C', (byte)'D', (byte)'E', (byte)'F', (byte)'G', (byte)'H',
                    (byte)'I', (byte)'J', (byte)'K', (byte)'L', (byte)'M', (byte)'N', (byte)'O', (byte)'P',
                    (byte)'Q', (byte)'R', (byte)'S', (byte)'T', (byte)'U', (byte)'V', (byte)'W', (byte)'X',
                    (byte)'Y', (byte)'Z',
                    (byte)'a', (byte)'b', (byte)'c', (byte)'d', (byte)'e', (byte)'f', (byte)'g', (byte)'h',
                    (byte)'i', (byte)'j', (byte)'k', (byte)'l', (byte)'m', (byte)'n', (byte)'o', (byte)'p',
                    (byte)'q', (byte)'r', (byte)'s', (byte)'t', (byte)'u', (byte)'v', (byte)'w', (byte)'x',
                    (byte)'y', (byte)'z', // a-z
                    (byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4', (byte)'5', (byte)'6', (byte)'7',
                    (byte)'8', (byte)'9', (byte)'+', (byte)'/' // 0-9 +/
            };

    /** padding character */
    protected byte PAD = (byte) '=';

    /** maps a character back to its six bit value */
    protected final byte[] decodeTable = new byte[128];

    public Base64Codec(){
        initDecodeTable();
    }


    @Override
    public int encode(byte[] data, int off, int length, OutputStream out) throws IOException {
        // Example: length 7 gives modulus 1 and dataLength 6, so two full groups and one padded
        // group follow, 12 characters in all.
        int modulus = length % 3;
        int dataLength = (length - modulus);

        //
        // process the data in arrays of 3 bytes
        //
        for (int i = off; i < off + dataLength; i += 3)
        {
            // Masking with 0xff stops the sign extension of negative bytes from leaking into the
            // shifted bits.
            int a1 = data[i] & 0xff;
            int a2 = data[i + 1] & 0xff;
            int a3 = data[i + 2] & 0xff;

            // The 24 bits are split into four 6-bit indices; e.g. bytes 0x4D 0x61 0x6E give 19,
            // 22, 5, 46, written as TWFu.
            out.write(ALPHABET[(a1 >>> 2) & 0x3f]);
            out.write(ALPHABET[((a1 << 4) | (a2 >>> 4)) & 0x3f]);
            out.write(ALPHABET[((a2 << 2) | (a3 >>> 6)) & 0x3f]);
            out.write(ALPHABET[a3 & 0x3f]);
        }

        //
        // process the left over data
        //
        switch (modulus)
        {
            // Two leftover bytes carry 16 bits, so three characters are written, the last holding
            // a2's low four bits followed by two zero bits, then one pad.
            case 2:
            {
                int a1 = data[off + dataLength] & 0xff;
                int a2 = data[off + dataLength + 1] & 0xff;

                out.write(ALPHABET[(a1 >>> 2) & 0x3f]);
                out.write(ALPHABET[((a1 << 4) | (a2 >>> 4)) & 0x3f]);
                out.write(ALPHABET[(a2 << 2) & 0x3f]);
                out.write(PAD);
                break;
            }
            // One leftover byte gives two characters, the second holding its low two bits followed
            // by four zero bits, then two pads.
            case 1:
            {
                int a1 = data[off + dataLength] & 0xff;

                out.write(ALPHABET[(a1 >>> 2) & 0x3f]);
                out.write(ALPHABET[(a1 << 4) & 0x3f]);
                out.write(PAD);
                out.write(PAD);
                break;
            }

            case 0:
            default:
                break;
        }

        // Counts the characters written; e.g. length 5 gives 4 + 4 = 8.
        return (dataLength / 3) * 4 + ((modulus == 0) ? 0 : 4);
    }

    /*
     * decode the last group of four characters, taking padding into account.
     */
    private int encodeGroup(OutputStream out, char c1, char c2, char c3, char c4)
            throws IOException
    {

        // A pad in the third position means the group ends with two pads and carries one byte; a
        // pad only in the fourth means two bytes; otherwise all three bytes are written. The
        // returned count is added to decode's total.
        if (c3 == PAD)
        {
            byte chunk = (byte)((decodeTable[c1] << 2) | (decodeTable[c2] >> 4));

            out.write(chunk);

            return 1;
        }
        if (c4 == PAD)
        {
            byte chunk1 = (byte)((decodeTable[c1] << 2) | (decodeTable[c2] >> 4));
            byte chunk2 = (byte)((decodeTable[c2] << 4) | (decodeTable[c3] >> 2));

            out.write(chunk1);
            out.write(chunk2);

            return 2;
        }

        byte chunk1 = (byte)((decodeTable[c1] << 2) | (decodeTable[c2] >> 4));
        byte chunk2 = (byte)((decodeTable[c2] << 4) | (decodeTable[c3] >> 2));
        byte chunk3 = (byte)((decodeTable[c3] << 6) | decodeTable[c4]);

        out.write(chunk1);
        out.write(chunk2);
        out.write(chunk3);

        return 3;
    }
    /*
            * check whether the character is white space.
            */
    private boolean isWhitespace(char c)
    {
        return c == '\n' || c == '\r' || c == '\t' || c == ' ';
    }

    /*
* ignore white space whilst looking for the start of the next group
* of four characters.
*/
    private int skipWhitespaceFrom(String encData, int index, int finish)
    {
        int i;
        // Returns finish when only whitespace remains before it, so the result never passes the
        // limit.
        for (i = index; i < finish && isWhitespace(encData.charAt(i)); i++)
        {
        }

        return i;
    }

    @Override
    public int decode(String encData, OutputStream out) throws IOException {
        int length = encData.length();

        // Trailing whitespace is dropped first, so the last four characters examined are data or
        // padding.
        while (length > 0 && isWhitespace(encData.charAt(length - 1)))
        {
            length--;
        }

        // Groups before padLoc are decoded without pad checks. Input shorter than four characters
        // after trimming decodes to nothing.
        int padLoc = length - 4;
        if (padLoc < 0)
        {
            return 0;
        }

        int i = skipWhitespaceFrom(encData, 0, padLoc);
        int count = 0;
        while (i < padLoc)
        {
            // Example: "TWFu TWFu" has length 9 and padLoc 5; the first TWFu is read from
            // positions 0-3, the space is skipped, and the TWFu at 5-8 goes to encodeGroup, giving
            // 6 bytes.
            char c1 =   encData.charAt(i);
            i = skipWhitespaceFrom(encData, i + 1, padLoc);
            char c2 =  encData.charAt(i);
            i = skipWhitespaceFrom(encData, i + 1, padLoc);
            char c3 = encData.charAt(i);
            i = skipWhitespaceFrom(encData, i + 1, padLoc);
            char c4 =  encData.charAt(i);
            i = skipWhitespaceFrom(encData, i + 1, padLoc);

            byte chunk1 = decodeTable[c1];
            byte chunk2 = decodeTable[c2];
            byte chunk3 = decodeTable[c3];
            byte chunk4 =  decodeTable[c4];

            // OutputStream.write(int) keeps only the low eight bits, so the unmasked shifts still
            // yield the right byte.
            out.write((chunk1 << 2) | (chunk2 >> 4));
            out.write((chunk2 << 4) | (chunk3 >> 2));
            out.write((chunk3 << 6) | chunk4);

            count += 3;
        }

        return count + encodeGroup(out, encData.charAt(padLoc),
                encData.charAt(length - 3), encData.charAt(length - 2),
                encData.charAt(length - 1));
    }

    /**
     * Only the 64 alphabet characters get entries; every other slot, including '=', stays 0, the
     * same value as 'A'.
     */
    protected void initDecodeTable()
    {
        for (int i = 0; i < ALPHABET.length; i++)
        {
            decodeTable[ALPHABET[i]] = (byte)i;
        }
    }
}
