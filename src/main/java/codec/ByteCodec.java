package codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 编解码器
 */
public interface ByteCodec {
    /**
     * @param data			数据
     * @param off			偏移
     * @param length		长度
     * @param out			输出流
     * @return				生产字节长度
     * @throws IOException	输出流异常
     */
    int encode(byte[] data, int off, int length, OutputStream out) throws IOException;

    /**
     * 解码
     * @param data		解码数据
     * @param out		解码数据写出流
     * @return		解码后长度
     * @throws IOException
     */
    int decode(String data, OutputStream out) throws IOException;
}
