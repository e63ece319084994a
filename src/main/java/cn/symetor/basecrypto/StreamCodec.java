/*
 * Contract for codecs that process a slice of a byte array into an OutputStream and return the
 * bytes written.
 */
package cn.symetor.basecrypto;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 编解码器接口
 */
public interface StreamCodec {
	//对data中从offset开始、长度为length的数据进行处理，结果写入out，返回写入的字节数

	int		encode(byte[] data, int offset, int length, OutputStream out) throws IOException;

	int		decode(byte[] data, int offset, int length, OutputStream out) throws IOException;
}
