/*
 * Encrypts data for the current user with a work key chosen by dataType and keyMode. The
 * package-level blockSize helper is shared with SymDecryptor, so both sides pad and derive the IV
 * from the same block length for a given key id.
 */
package local;

import java.util.Arrays;

import app.crypto.Base64Helper;
import app.crypto.CryptoUtils;
import app.crypto.WorkKeys;
import cn.symetor.basecrypto.AlgorithmCodes;
import keys.E2eKeyContext;

/**
 * Local_Base64_SymEncrypt: pads the data, encrypts it with the user's work key (IV = the key's
 * last block) and returns Base64 text.
 */
public class SymEncryptor {

	public static byte[] encrypt(String nodeID, String clientID, byte cryptMode, byte keyMode, int dataType, byte[] plain) throws Exception {
		E2eKeyContext wk = WorkKeys.getCurUserWk(nodeID, clientID, dataType, keyMode);
		// Trimmed to keyLength, because bytes past it in the buffer are not part of the key.
		byte[] key = Arrays.copyOf(wk.symKey.key, wk.symKey.keyLength);
		int blockSize = blockSize(wk.keyId);
		byte[] data = CryptoUtils.addPadding(plain, blockSize);
		return Base64Helper.encodeBase64(CryptoUtils.transformBlocks(key, cryptMode, data, wk.keyId, CryptoUtils.getIv(key, blockSize)));
	}

	/** 8 for DES, 3DES and the other 8-byte-block cipher; 16 for AES and SM4. */
	static int blockSize(int keyId) throws Exception {
		int flag = AlgorithmCodes.getSymmetricAlgorithmSize(keyId);
		// Any of the six listed flag bits selects 8; a flag with none of them set, 0 included,
		// selects 16.
		return (flag & (1 | 2 | 16 | 32 | 65536 | 131072)) != 0 ? 8 : 16;
	}
}
