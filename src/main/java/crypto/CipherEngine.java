/*
 * Wraps a Bouncy Castle buffered block cipher for DES, triple DES, AES and SM4, in ECB or CBC
 * mode, chosen by the parity of an AlgorithmIds value. Call init to build and key the cipher, then
 * process for each chunk, then doFinal to flush the last block. doFinal resets the cipher, so
 * another message can follow under the same key. Every init call replaces the one cipher field.
 */
package crypto;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SM4Engine;

import org.bouncycastle.crypto.CipherParameters;

import org.bouncycastle.crypto.modes.CBCBlockCipher;

import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class CipherEngine {
  private BufferedBlockCipher cipher;
     
  /**
   * Maps each pair of IDs to its engine. Even IDs are wrapped in CBC, and odd IDs return the bare
   * engine, which runs as ECB. Unknown IDs are logged, then rejected.
   */
  private BlockCipher createEngine(int algo) throws CryptoException {
    BlockCipher engine = null;
    if (algo == AlgorithmIds.OBJ_DES_ECB || algo == AlgorithmIds.OBJ_DES_CBC) {
      engine = new DESEngine();
    } else if (algo == AlgorithmIds.OBJ_DESEDE_ECB || algo == AlgorithmIds.OBJ_DESEDE_CBC) {
      engine = new DESedeEngine();
    } else if (algo == AlgorithmIds.OBJ_AES_ECB || algo == AlgorithmIds.OBJ_AES_CBC) {
      engine = new AESEngine();
    } else if (algo == AlgorithmIds.OBJ_SM4_ECB || algo == AlgorithmIds.OBJ_SM4_CBC) {
      engine = new SM4Engine();
    } else {
      Logger.log("GenEngine", "algo =%1$d", new Object[] { Integer.valueOf(algo) });
      throw new CryptoException("Symmetric algo is Invalid error");
    }
    return algo % 2 == 0 ? new CBCBlockCipher(engine) : engine;
  }

  public byte[] doFinal() throws Exception {
    // Uses a fixed 128-byte output buffer, and returns the whole buffer untrimmed when 128 or more
    // bytes are reported.
    byte[] p_pPlain = new byte[128];
    int a_pPlainLen = 0;
    try {
      a_pPlainLen = this.cipher.doFinal(p_pPlain, 0);
    } catch (DataLengthException tDataLengthException) {
      throw tDataLengthException;
    } catch (IllegalStateException tIllegalStateException) {
      throw tIllegalStateException;
    } catch (InvalidCipherTextException tInvalidCipherTextException) {
      throw tInvalidCipherTextException;
    }
    if ((a_pPlainLen == 128) || (a_pPlainLen > 128)) {
      this.cipher.reset();
      return p_pPlain;
    }
    byte[] newPlain = new byte[a_pPlainLen];
    System.arraycopy(p_pPlain, 0, newPlain, 0, a_pPlainLen);
    this.cipher.reset();
    return newPlain;

  }

  public void init(int operMode, int algo, byte[] a_pKey, byte[] a_pIv) throws CryptoException {
    // The engine is built before the key is checked, so an unknown algo fails first.
    this.cipher = new BufferedBlockCipher(createEngine(algo));
    // Key length must be a multiple of 8: 16 or 24 bytes pass, and 15 fails.
    if (a_pKey.length % 8 != 0) {
      Logger.log("symmetricInit", "key =%1$d", new Object[] { Integer.valueOf(a_pKey.length) });
      throw new CryptoException("key length is invalid error!");
    }
    CipherParameters params = null;
    // Even (CBC) IDs with an IV get key plus IV, and odd IDs get the key alone. An even ID with a
    // null IV leaves params null.
    if (((algo % 2 == 0) && (a_pIv != null)) || (algo % 2 == 1)) {
      if (algo % 2 == 0) {
        params = new ParametersWithIV(new KeyParameter(a_pKey), a_pIv);
      } else if (algo % 2 == 1) {
        params = new KeyParameter(a_pKey);
      } else {
        params = null;
      }
    }

    // Only 1 selects encryption; any other value decrypts.
    if (operMode == 1)
      this.cipher.init(true, params);
    else
      this.cipher.init(false, params);
  }

  public byte[] process(byte[] a_pInput) {
    // Sized to the whole blocks available now. For example, AES with 20 fresh bytes gives 16, and
    // the other 4 bytes stay buffered for the next call or for doFinal.
    byte[] result = new byte[this.cipher.getUpdateOutputSize(a_pInput.length)];
    int len = this.cipher.processBytes(a_pInput, 0, a_pInput.length, result, 0);
    if ((len != result.length) && (len < result.length)) {
      byte[] newR = new byte[len];
      System.arraycopy(result, 0, newR, 0, len);
      result = newR;
    }
    return result;
  }
}
