/*
 * Computes a MAC over the data with the current user's work key of type 3 and Base64-encodes the
 * result.
 */
package local;

import java.util.Arrays;

import app.crypto.Base64Helper;
import app.crypto.CryptoUtils;
import app.crypto.WorkKeys;
import keys.E2eKeyContext;

/**
 * Local_Base64_Mac: MAC of the data with the user's third work key (the MAC key), as Base64 text.
 */
public class MacUtil {

	public static byte[] mac(String nodeID, String clientID, byte macMode, byte keyMode, byte[] data) throws Exception {
		E2eKeyContext wk = WorkKeys.getCurUserWk(nodeID, clientID, 3, keyMode);
		// Only the first keyLength bytes are key material; the stored buffer may be longer.
		byte[] key = Arrays.copyOf(wk.symKey.key, wk.symKey.keyLength);
		return Base64Helper.encodeBase64(CryptoUtils.macBlocks(wk.keyId, key, data));
	}
}
