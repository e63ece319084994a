/*
 * Encodes bytes to standard Base64 characters and decodes them back, writing to an OutputStream
 * and returning how many bytes were written; the byte-array overloads wrap the stream methods with
 * a ByteArrayOutputStream. The constructor builds the 64-character alphabet, then fills a
 * 128-entry reverse table from it for decode. Encoding handles whole three-byte groups, then pads
 * the remainder with '='. Decoding trims trailing whitespace, skips whitespace inside the leading
 * groups, and reads the last four characters separately to honour padding.
 */
package cn.symetor.basecrypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
*  java对标准base64编解码的封装
*/
public class Base64Codec implements StreamCodec {
    
	/**
	 * base64编码：数值索引对应标准base64定义的基本字符,三个字节编码成4个数值（索引）
	 */
	protected final byte[] alphabet;
	protected byte   padding;
	
	//base64的解码表：大小128
	protected final byte[] decodeTable;
	
	public Base64Codec() {
	    //根据base64编码原理初始化基本字符表，等号和解码表
	    alphabet =
	       new byte[] { (byte)'A', (byte)'B', (byte)'C', (byte)'D', (byte)'E', (byte)'F',
			    (byte)'G', (byte)'H', (byte)'I', (byte)'J', (byte)'K', (byte)'L',
			    (byte)'M', (byte)'N', (byte)'O', (byte)'P', (byte)'Q', (byte)'R',
			    (byte)'S', (byte)'T', (byte)'U', (byte)'V', (byte)'W', (byte)'X',
			    (byte)'Y', (byte)'Z', (byte)'a', (byte)'b', (byte)'c', (byte)'d',
			    (byte)'e', (byte)'f', (byte)'g', (byte)'h', (byte)'i', (byte)'j',
			    (byte)'k', (byte)'l', (byte)'m', (byte)'n', (byte)'o', (byte)'p',
			    (byte)'q', (byte)'r', (byte)'s', (byte)'t', (byte)'u', (byte)'v',
			    (byte)'w', (byte)'x', (byte)'y', (byte)'z', (byte)'0', (byte)'1',
			    (byte)'2', (byte)'3', (byte)'4', (byte)'5', (byte)'6', (byte)'7',
			    (byte)'8', (byte)'9', (byte)'+', (byte)'/' };
	           
		padding      = (byte)'=';
		// Entries for characters outside the alphabet, including '=', stay 0, so such characters
		// decode as the value of 'A'.
		decodeTable  = new byte[128];
		
		// Must run after alphabet is assigned, since the table is built from it.
		initDecodeTable();
	}

	/**
	 *  对数据进行base64编码,结果输出到参数 out
	 */
	@Override
	public int encode(byte[] in, int inOff, int inLen, OutputStream out) throws IOException {
	    //将输入数组分成3字节一组，余下不足3字节的再用lastLen表示
		int            lastLen = inLen % 3;
		// Byte count covered by whole three-byte groups; for inLen 5, lastLen is 2 and nBlocks is
		// 3.
		int            nBlocks = inLen - lastLen;
		
		int blocksvalue =0;
		for (int i = inOff; i < inOff + nBlocks; i += 3)
		{
			//与0xff是为了将高位填充的负符号位减掉
			blocksvalue = in[i] & 0xFF;
			//无符号右移动2位刚好留下了八位二进制中的前六位值，再与a的与操作是为了将高位给过滤掉
			out.write(alphabet[(blocksvalue >>> 2) & 0x3f]);

			// Bits 4 to 9 of this combined value are the low two bits of the first byte and the
			// high four of the second; for input "Man" (77, 97, 110) the four steps yield indexes
			// 19, 22, 5 and 46, giving "TWFu".
			blocksvalue = (in[i + 1] & 0xFF) | (in[i ] << 8);
			//无符号右移动4位刚好留下了八位二进制中的前四位值，再与a的与操作是为了将高位给过滤掉
			out.write(alphabet[(blocksvalue >>> 4) & 0x3f]);

			blocksvalue = (in[i + 2] & 0xFF) | (in[i + 1] << 8);
			//无符号右移6位刚好留下了八位二进制中的前两位值，再与a的与操作是为了将高位给过滤掉
			out.write(alphabet[(blocksvalue >>> 6) & 0x3f]);

			blocksvalue = (in[i + 2] & 0xFF);
			//最后一个字节的低6位，通过与0x3f与操作过滤掉高位
			out.write(alphabet[blocksvalue  & 0x3f]);
		}

		//余下不足3字节的数据按规则进行编码，并用'='进行补齐
		switch (lastLen)
		{
		case 0:
			break;
		case 1:
			blocksvalue = in[inOff + nBlocks] & 0xFF;
			out.write(alphabet[(blocksvalue >>> 2) & 0x3f]);
			// A single leftover byte yields two characters plus two pads; byte 77 gives indexes 19
			// and 16, so "TQ==".
			out.write(alphabet[(blocksvalue << 4) & 0x3f]);
			out.write(padding);
			out.write(padding);
			break;
		case 2:
		{
			blocksvalue = in[inOff + nBlocks] & 0xFF;
			int nextvalue = in[inOff + nBlocks + 1] & 0xFF;
			out.write(alphabet[(blocksvalue >>> 2) & 0x3f]);
			out.write(alphabet[((blocksvalue << 4) | (nextvalue >>> 4)) & 0x3f]);
			out.write(alphabet[(nextvalue << 2) & 0x3f]);
			out.write(padding);
			break;
		}
		}
		//返回编码后的数据长度
		return (nBlocks / 3) * 4 + ((lastLen == 0) ? 0 : 4);
	}

	//基于标准的解码处理
	@Override
	public int decode(byte[] in, int inOff, int inLen, OutputStream out) throws IOException
	{
		byte	b1, b2, b3, b4;
		int		outLen = 0;
		//取得数据尾部值
		int		end    = inOff + inLen;

		while (end > 0)
		{
		    //循环去除尾部的空白字符
			if (!isWhitespace((char)in[end - 1]))
			{
				break;
			}
			//前移一位
			end--;
		}
		int		i = inOff;
		//解码是分组进行的（四字节一组）
		//尾部一组由于可能有填充字符要另行处理
		int		finish = end - 4;
		// Fewer than four characters left after trimming trailing whitespace yield no output and a
		// return of 0.
		if (end - inOff < 4)
		{
			return 0;
		}
		
		while (i < finish)
		{
			//跳过空白字符
			while ((i < finish) && isWhitespace((char)in[i]))
			{
				i++;
			}
			if (i >= finish)
			{
				break;
			}
			//因为base64编码时使用了256个显示字符中的64个，而对应的解码表长度为128
			//所以这里使用decodeTable[in[i]]进行解码
			b1 = decodeTable[in[i++]];

			while ((i < finish) && isWhitespace((char)in[i]))
			{
				i++;
			}
			b2 = decodeTable[in[i++]];

			while ((i < finish) && isWhitespace((char)in[i]))
			{
				i++;
			}
			b3 = decodeTable[in[i++]];

			while ((i < finish) && isWhitespace((char)in[i]))
			{
				i++;
			}
			b4 = decodeTable[in[i++]];
			//解码时往前搬值：1搬2位，2搬4位，3搬6位，然后按字节低8位写入
			out.write((b1 << 2) | (b2 >> 4));
			out.write((b2 << 4) | (b3 >> 2));
			out.write((b3 << 6) | b4);
			
			outLen += 3;
		}
		//解码尾部（四个字节为一组）
		if (in[end - 2] == padding)
		{
			// Reached when the next-to-last character is '=', meaning two pads and one output
			// byte; finish equals end - 4, so in[finish] is the first character of the last group.
			b1 = decodeTable[in[finish]];
			b2 = decodeTable[in[end - 3]];
			//1搬2位，2搬4位，3搬6位，然后按字节低8位写入
			out.write((b1 << 2) | (b2 >> 4));
			outLen += 1;
		}
		else if (in[end - 1] == padding)
		{
			// A single trailing pad means the last group carries two bytes.
			b1 = decodeTable[in[finish]];
			b2 = decodeTable[in[end - 3]];
			b3 = decodeTable[in[end - 2]];
			//1搬2位，2搬4位，3搬6位，然后按字节低8位写入
			out.write((b1 << 2) | (b2 >> 4));
			out.write((b2 << 4) | (b3 >> 2));
			
			outLen += 2;
		}
		else
		{
			b1 = decodeTable[in[finish]];
			b2 = decodeTable[in[end - 3]];
			b3 = decodeTable[in[end - 2]];
			b4 = decodeTable[in[end - 1]];
			//1搬2位，2搬4位，3搬6位，然后按字节低8位写入
			out.write((b1 << 2) | (b2 >> 4));
			out.write((b2 << 4) | (b3 >> 2));
			out.write((b3 << 6) | b4);
			
			outLen += 3;
		}
		return outLen;
	}

	public byte[] encode(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		encode(data, 0, data.length, out);
		return out.toByteArray();
	}

	public byte[] decode(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		decode(data, 0, data.length, out);
		return out.toByteArray();
	}

	//初始化解码表
	protected void initDecodeTable()
	{
		for (int i = 0; i < alphabet.length; i++)
		{
			// Maps each character code to its index, for example 'A' to 0 and '/' to 63.
			decodeTable[alphabet[i]] = (byte)i;
		}
	}

	//判断是否为空白字符：换行、回车、制表符、空格
	private boolean isWhitespace(char data) {
		return (data == '\n' || data == '\r' || data == '\t' || data == ' ');
	}
}
