package app.crypto;

import cn.symetor.secapiclient.SecException;

import keys.KeyCache;

public class Base64Helper {

	/**
	 * 进行Base64解码处理。
	 * @param data 需要解码的字节数组
	 * @return 解码后的字节数组
	 * @throws SecException 解码失败时
	 */	
	public static byte[] decodeBase64(byte[] data) throws SecException
	{
		// Any exception from the shared KeyCache codec is wrapped as SecException, so callers
		// handle one exception type for bad input.
		try {
			return KeyCache.codec.decode(data);
		}
		catch (Exception e) {
			throw new SecException("exception decoding base64 string: " + e);
		}
	}
	
	/**
	 * 进行Base64编码处理。
	 * @param raw 需要编码的字节数组
	 * @return 编码后的字节数组
	 * @throws SecException 编码失败时
	 */
	public static byte[] encodeBase64(byte[] raw) throws SecException
	{
	    // Same wrapping as decoding; the cause's text is kept only in the message.
	    try {				
	        return (KeyCache.codec.encode(raw));
		}
		catch (Exception e) {
			throw new SecException("exception encoding base64 string: " + e);
		}
	}
}
