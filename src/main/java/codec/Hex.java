package codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Hex {
    private static final ByteCodec hexCodec = new HexCodec();

    /**
     * encode the input data producing a Hex encoded byte array.
     *
     * @return a byte array containing the Hex encoded data.
     */
    public static byte[] encode(
            byte[] data)
    {
        return encodeRange(data, 0, data.length);
    }

    /**
     * Hex编码
     * @param data		原始数据
     * @param off		偏移量
     * @param length	有效数据长度
     * @return
     */
    public static byte[] encodeRange(byte[] data, int off, int length){
        // Buffer grows as needed; an IOException is rethrown unchecked.
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        try {
            hexCodec.encode(data, off, length, bOut);
        } catch (IOException e) {
            throw new RuntimeException("exception encoding Hex string: " + e);
        }
        return bOut.toByteArray();
    }

    /**
     * Hex解码
     * @param data	Hex数据
     * @return
     */
    public static byte[] decode(String data){
        // The result is the buffer's content; the count returned by decode is not used.
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        try {
            hexCodec.decode(data, bOut);
        } catch (IOException e) {
            throw new RuntimeException("exception decoding Hex string: " + e);
        }
        return bOut.toByteArray();
    }
}
