/*
 * Base64-decodes the input, decrypts it with the user's work key for dataType using the same block
 * size and IV rule as SymEncryptor, and then strips the padding.
 */
package local;

import java.util.Arrays;

import app.crypto.Base64Helper;
import app.crypto.CryptoUtils;
import app.crypto.WorkKeys;
import keys.E2eKeyContext;

/**
 * Local_Base64_SymDecrypt: the reverse of SymEncryptor.
 */
public class SymDecryptor {

	public static byte[] decrypt(String nodeID, String clientID, byte cryptMode, byte keyMode, int dataType, byte[] base64) throws Exception {
		E2eKeyContext wk = WorkKeys.getCurUserWk(nodeID, clientID, dataType, keyMode);
		byte[] key = Arrays.copyOf(wk.symKey.key, wk.symKey.keyLength);
		int blockSize = SymEncryptor.blockSize(wk.keyId);
		// Decoding comes before the block transform and padding removal comes after it, which is
		// the encryptor's order run backwards.
		byte[] data = CryptoUtils.transformBlocks(key, cryptMode, Base64Helper.decodeBase64(base64), wk.keyId, CryptoUtils.getIv(key, blockSize));
		return CryptoUtils.removePadding(data, blockSize);
	}
}
