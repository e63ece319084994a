// Stand-in for the native lightCryptNDK library behind Light_Crypt (not served): the same class
// and calls, the light crypt done in Java with AES-GCM under a key from the two ids (either order);
// a failed tag is the native code -7.
package cn.symetor.secapi;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Light_Crypt {

	public static byte[] cryptData(int flag, String local_id, String peer_id, byte[] data) throws ApiException {
		if (flag != 0 && flag != 1) {
			throw new ApiException(" error info: 加解密标志错误！");
		}
		if (local_id == null || local_id.length() != 8) {
			throw new ApiException(" error info: 本地ID错误！");
		}
		if (peer_id == null || peer_id.length() != 8) {
			throw new ApiException(" error info: 对端ID错误！");
		}
		if (data.length > 8000) {
			throw new ApiException(" error info: 输入数据的长度[" + data.length + "]错误！");
		}
		String ids = local_id.compareTo(peer_id) < 0 ? local_id + peer_id : peer_id + local_id;
		try {
			SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(ids.getBytes("utf-8")), 16), "AES");
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			if (flag == 1) {
				byte[] iv = new byte[12];
				new SecureRandom().nextBytes(iv);
				cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
				return concat(iv, cipher.doFinal(data));
			}
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, 12));
			return cipher.doFinal(data, 12, data.length - 12);
		} catch (AEADBadTagException e) {
			throw new ApiException("MAC验证错误！" + "Error Code[-7]");
		} catch (Exception e) {
			throw new ApiException((flag == 1 ? "传输加密错误！" + "Error Code[-4]" : "传输解密错误！" + "Error Code[-6]"));
		}
	}

	/** The password offset: hex of the first 8 bytes of HMAC-SHA256(userID, password). */
	public static String genPassword(String userID, String password) throws ApiException {
		if (userID == null || userID.trim().isEmpty()) {
			throw new ApiException(" error info: 用户ID为空错误！");
		}
		if (password == null || password.trim().isEmpty()) {
			throw new ApiException(" error info: 密码为空错误！");
		}
		if (password.length() > 4096) {
			throw new ApiException(" error info: 密码長度大于4096错误！");
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(userID.getBytes("utf-8"), "HmacSHA256"));
			byte[] offset = mac.doFinal(password.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				sb.append(String.format("%02X", offset[i]));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new ApiException("接口调用失败！" + "Error Code[-8]");
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
