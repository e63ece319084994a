package cn.symetor.basecrypto;

import com.symetor.cryptosoftdean.DeanSoftCrypto;

import cryptocore.CipherContext;
import cryptocore.MacContext;

/**
 * Symmetric cipher and MAC by external algorithm id (AlgorithmCodes), over a session of the
 * software CryptoAlgorithm.
 */
public class CryptoEngine {
	private CryptoContext context = new CryptoContext();

	public void initialize(String identifier, String nodeId, int keySrc) throws Exception {
		context.setCipher(new DeanSoftCrypto());
		context.setMac(context.getCipher().openSession(identifier, keySrc, 0));
	}

	/** mode 1 encrypts, any other mode decrypts. */
	public CipherContext createCipher(int algId, int cipherFlag, byte[] key, byte[] iv, int mode) throws Exception {
		return context.getCipher().symmetricInit(context.getMac(), mode == 1 ? 0 : 1, cipherFlag,
				AlgorithmCodes.getSymmetricAlgorithmSize(algId), 0, key, iv);
	}

	public byte[] update(CipherContext cipherContext, byte[] data) throws Exception {
		return context.getCipher().symmetricUpdate(context.getMac(), cipherContext, data);
	}

	public byte[] doFinal(CipherContext cipherContext, byte[] data) throws Exception {
		return context.getCipher().symmetricFinal(context.getMac(), cipherContext, data);
	}

	public MacContext createMac(int algId, byte[] key, byte[] iv) throws Exception {
		return context.getCipher().macInit(context.getMac(), AlgorithmCodes.getDigestAlgorithmValue(algId), key, iv);
	}

	public void macUpdate(MacContext macContext, byte[] data) throws Exception {
		context.getCipher().macUpdate(context.getMac(), macContext, data);
	}

	public byte[] macFinal(MacContext macContext) throws Exception {
		return context.getCipher().macFinal(context.getMac(), macContext);
	}
}
