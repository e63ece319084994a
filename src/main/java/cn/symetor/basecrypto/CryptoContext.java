/*
 * Mutable holder that passes one cipher object, one crypto handle and one HSM handle between
 * calls; all three start null and are reachable both through public fields and through getters and
 * setters.
 */
package cn.symetor.basecrypto;

import com.symetor.crypto.CryptoAlgorithm;
import com.symetor.hsmpool.entity.HSMHandle;
import cryptocore.CryptoHandle;

/**
 * 加密算法调用上下文，保存运算过程中共用的算法对象和加密机句柄。
 */
public class CryptoContext {

	public CryptoAlgorithm cipher = null;
	public CryptoHandle mac = null;
	public HSMHandle hsmHandle = null;

	public CryptoAlgorithm getCipher() {
		return cipher;
	}

	public CryptoHandle getMac() {
		return mac;
	}

	public HSMHandle getHsmHandle() {
		return hsmHandle;
	}

	public void setCipher(CryptoAlgorithm cipher) {
		this.cipher = cipher;
	}

	public void setMac(CryptoHandle mac) {
		this.mac = mac;
	}

	public void setHsmHandle(HSMHandle value) {
		this.hsmHandle = value;
	}

}
