/*
 * Wraps two native routines from the lightCryptNDK library: one encrypts or decrypts a buffer
 * between two eight-character IDs, and the other produces a string from a user ID and password.
 * The Java side checks the arguments, allocates the output buffer, and turns a non-zero native
 * status into ApiException through throwForErrorCode. cryptData then removes a four-byte
 * little-endian length header from the native output.
 */
package cn.symetor.secapi;

public class Light_Crypt {
    
	//静态初始化块：加载安全组件加解密所需的动态库lightCryptNDK
	static {
		// Runs once at class initialisation, before any native method can be called; the library
		// search path is printed to help when loading fails.
		try {
			System.out.println("start load lightcryptJni");
			// 打印java.library.path
			System.out.println(System.getProperty("java.library.path"));

			System.loadLibrary("lightCryptNDK");
			System.out.println("load lightCryptNDK ok\n");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/*
	 * 读取长度信息，返回读取的长度信息
	 */
	private static int readLength(byte[] data) throws ApiException {
		 
		//按小端序将前4个字节转换为整数
		return (data[0]+256)%256+((data[1]+256)%256)*256 +
		((data[2]+256)%256)*256*256 +((data[3]+256)%256)*256*256*256;
	}
	
	//判断安全组件C内的加解密运算结果是否异常
	private static void checkReturnCode(int retVal) throws ApiException {
		if (retVal != 0) {
			throwForErrorCode(retVal);
		}
		return;
	}

	private static String checkReturnString(String retString, int retVal)
			throws ApiException {
			if (retVal != 0) {
				throwForErrorCode(retVal);
			}
		return retString;
	}
	
	//去掉前4字节的长度头，返回实际数据
	private static byte[] stripLengthHeader(byte[] crypted)throws ApiException {
	// (b+256)%256 turns a signed byte into 0..255, so header bytes 0x10, 0x01, 0, 0 give 16 + 256
	// = 272.
	int length = (crypted[0]+256)%256+((crypted[1]+256)%256)*256 +
	((crypted[2]+256)%256)*256*256 +((crypted[3]+256)%256)*256*256*256;
	byte[] realdata = new byte[length];
	// Copies length bytes after the header; when the header equals the whole buffer size, four
	// fewer bytes are copied and the last four bytes of realdata stay 0. A header larger than
	// crypted.length - 4 makes arraycopy throw IndexOutOfBoundsException.
	System.arraycopy(crypted, 4, realdata, 0, (length==crypted.length)?length-4:length);
	return realdata;
	}
	
	private static void throwForErrorCode(int errorCode) throws ApiException {
		// Every branch throws, so callers never continue after a non-zero status; codes other than
		// -1 to -7 and -9 get the generic message.
		if (errorCode == -1) {
			throw new ApiException("加解密标志错误！" + "Error Code["
					+ errorCode + "]");
		} else if (errorCode == -2) {
			throw new ApiException(
					"加解密ID长度不等于8错误！" + "Error Code["
							+ errorCode + "]");
		} else if (errorCode == -3) {
			throw new ApiException(
					"加解密数据长度大于8000错误！" + "Error Code["
							+ errorCode + "]");
		} else if (errorCode == -4) {
			throw new ApiException(
					"传输加密错误！" + "Error Code["
							+ errorCode + "]");
		} else if (errorCode == -5) {
			throw new ApiException(
					"API版本号错误！" + "Error Code["
							+ errorCode + "]");
		} else if (errorCode == -6) {
			throw new ApiException(
					"传输解密错误！" + "Error Code["
							+ errorCode + "]");
		} else if (errorCode == -7) {
			throw new ApiException(
					"MAC验证错误！" + "Error Code["
							+ errorCode + "]");
		} else if (errorCode == -9) {
			throw new ApiException(
					"敏感信息Offset验证失败！" + "Error Code[" + errorCode + "]");
		} else {
			throw new ApiException(
					"接口调用失败！" + "Error Code["
							+ errorCode + "]");
		}
	}
	
	/*
	 * 加解密数据
	 * 
	 * flag: 加解密标志，取值0或1
	 * local_id：本端ID 8位
	 * peer_id: 对端ID 8位
	 * data： 要处理的数据
	 * 
	 * 返回值：加解密后的数据
	 */
	public static byte[] cryptData(int flag, String local_id, String peer_id,
			byte[] data) throws ApiException {
		if (flag!=0 && flag!=1){
			throw new ApiException(" error info: 加解密标志错误！");
		}
		//本端ID
	    if (local_id == null || local_id.length() != 8) {
	      throw new ApiException(" error info: 本地ID错误！");
	    }
	    //对端ID
	    if (peer_id == null || peer_id.length() != 8) {
	      throw new ApiException(" error info: 对端ID错误！");
	    }
	    //输入数据长度不能超过8000
	    if (data.length > 8000) {
	      throw new ApiException(" error info: 输入数据的长度[" + data.length +
	                                   "]错误！");
	    }

	    //输出缓冲区
	    byte[] crypted = new byte[ (data.length / 16 + 2) * 16 + 1 + 4 * 16];
	    
	    //调用本地方法进行加解密，结果写入crypted
	    int retVal = light_crypt0(flag, local_id, peer_id, data, crypted);
	    //判断加解密运算结果是否出现异常
		checkReturnCode(retVal);
		
		return stripLengthHeader(crypted);
	}

	public static String genPassword(String userID, String password)
			throws ApiException {
		if (userID == null || userID.trim() == "") {
			throw new ApiException(" error info: 用户ID为空错误！");
		}
		if (password == null || password.trim() == "") {
			throw new ApiException(" error info: 密码为空错误！");
		}
		if (password.length() > 4096) {
			throw new ApiException(" error info: 密码長度大于4096错误！");
		}
		
		byte[] crypted = new byte[8];
		String retString = light_gen_pwdoffset0(userID, password, crypted);
		// The first four bytes of the native output are read little-endian as the status code; the
		// other four are not read here.
		int retVal = readLength(crypted);
		
		return checkReturnString(retString, retVal);
	}

	private native static int light_crypt0(int flag, String local_id, String peer_id, byte data[],
			byte[] crypted);

	private native static String light_gen_pwdoffset0(String user_id,
			String pwd, byte[] offset);

}
