/*
 * Computes an HMAC, not a plain hash, over the digest picked by an AlgorithmIds value: MD5, SHA-1,
 * SHA-256, SM3, SHAKE or GOST 3411. The constructor picks the digest and wraps it in HMac.
 * initWithKey must run before update, and doFinal emits the tag and resets the MAC, so the same
 * key serves the next message. Every method first checks that algorithm is not 0.
 */
package crypto;

import org.bouncycastle.crypto.CryptoException;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.crypto.digests.GOST3411Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHAKEDigest;
import org.bouncycastle.crypto.digests.SM3Digest;

import org.bouncycastle.crypto.macs.HMac;

import org.bouncycastle.crypto.params.KeyParameter;

public class DigestEngine {
    private HMac bufferedDigest = null;
    private Digest digest = null;
    /**
     * Holds the SHAKE256 and GOST digests; every other algorithm uses digest.
     */
    private ExtendedDigest extendableDigest = null;
    private int algorithm = 0;

    public DigestEngine(int a_pAlgo) throws CryptoException {
        if (a_pAlgo == AlgorithmIds.ALGO_MD5) {
            this.digest = new MD5Digest();
        } else if (a_pAlgo == AlgorithmIds.ALGO_SHA1) {
            this.digest = new SHA1Digest();
        } else if (a_pAlgo == AlgorithmIds.ALGO_SHA256) {
            this.digest = new SHA256Digest();
        } else if (a_pAlgo == AlgorithmIds.ALGO_GM3411) {
            this.digest = new SM3Digest();
        } else if (a_pAlgo == AlgorithmIds.ALGO_SHAKE128) {
            this.digest = new SHAKEDigest(128);
        } else if (a_pAlgo == AlgorithmIds.ALGO_SHAKE256) {
            this.extendableDigest = new SHAKEDigest(256);
        } else if (a_pAlgo == AlgorithmIds.ALGO_CM3411) {
            this.extendableDigest = new GOST3411Digest();
        } else {
            this.algorithm = 0;
            Logger.log("Digest", "algo =%1$d", new Object[]{Integer.valueOf(a_pAlgo)});
            throw new CryptoException("Digest algo is not support or Digest does not initialize!");
        }
        this.algorithm = a_pAlgo;

        // Wraps whichever field the constructor filled for this algorithm.
        if ((this.algorithm != AlgorithmIds.ALGO_SHAKE256) && (this.algorithm != AlgorithmIds.ALGO_CM3411)) {
            this.bufferedDigest = new HMac(this.digest);
        } else {
            this.bufferedDigest = new HMac(this.extendableDigest);
        }
    }

    public byte[] doFinal() throws CryptoException {
        if (this.algorithm == 0) {
            throw new CryptoException("Digest algo is not support or Digest does not initialize!");
        }
        // The MAC size equals the wrapped digest's output size, for example 32 bytes for SHA-256.
        byte[] ret = new byte[this.bufferedDigest.getMacSize()];
        this.bufferedDigest.doFinal(ret, 0);
        this.bufferedDigest.reset();
        return ret;
    }

    public void initWithKey(byte[] a_pKey) throws CryptoException {
        KeyParameter kp = new KeyParameter(a_pKey);
        if (this.algorithm == 0) {
            throw new CryptoException("Digest algo is not support or Digest does not initialize!");
        }
        this.bufferedDigest.init(kp);
    }

    public void update(byte[] a_pInput) throws CryptoException {
        if (this.algorithm == 0) {
            throw new CryptoException("Digest algo is not support or Digest does not initialize!");
        }
        // Feeds the whole array into the running MAC, so initWithKey must have run first.
        this.bufferedDigest.update(a_pInput, 0, a_pInput.length);
    }
}
