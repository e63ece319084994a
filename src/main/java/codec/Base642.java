/*
 * Base64-encodes a whole byte array through a shared Base64Codec and wraps any IOException in a
 * RuntimeException.
 */
package codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base642 {
    private static final ByteCodec CODEC = new Base64Codec();

    public static byte[] encode(byte[] data) {
        // Exact output size, 4 bytes per started 3-byte group: 5 bytes give ((5+2)/3)*4 = 8.
        int len = ((data.length + 2) / 3) * 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream(len);
        try {
            CODEC.encode(data, 0, data.length, out);
        } catch (IOException e) {
            throw new RuntimeException("exception encoding base64 string: " + e);
        }
        return out.toByteArray();
    }
}
