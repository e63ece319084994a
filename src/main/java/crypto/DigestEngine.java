package crypto;

import com.datech.crypto.CryptoException;

import digests.CM3411Digest;
import digests.DigestAlgorithm;
import digests.ExtendableDigest;
import digests.GM3411Digest;
import digests.MD5Digest;
import digests.SHA1Digest;
import digests.SHA256Digest;
import digests.SHAKE128Digest;
import digests.SHAKE256Digest;

import macs.HMac;

import params.KeyParameter;

public class DigestEngine {
    private HMac bufferedDigest = null;
    private DigestAlgorithm digest = null;
    private ExtendableDigest extendableDigest = null;
    private int algorithm = 0;

    public DigestEngine(int a_pAlgo) throws CryptoException {
        if (a_pAlgo == BaseCommand.ALGO_MD5) {
            this.digest = new MD5Digest();
        } else if (a_pAlgo == BaseCommand.ALGO_SHA1) {
            this.digest = new SHA1Digest();
        } else if (a_pAlgo == BaseCommand.ALGO_SHA256) {
            this.digest = new SHA256Digest();
        } else if (a_pAlgo == BaseCommand.ALGO_GM3411) {
            this.digest = new GM3411Digest();
        } else if (a_pAlgo == BaseCommand.ALGO_SHAKE128) {
            this.digest = new SHAKE128Digest();
        } else if (a_pAlgo == BaseCommand.ALGO_SHAKE256) {
            this.extendableDigest = new SHAKE256Digest();
        } else if (a_pAlgo == BaseCommand.ALGO_CM3411) {
            this.extendableDigest = new CM3411Digest();
        } else {
            this.algorithm = 0;
            Logger.log("Digest", "algo =%1$d", new Object[]{Integer.valueOf(a_pAlgo)});
            throw new CryptoException("Digest algo is not support or Digest does not initialize!");
        }
        this.algorithm = a_pAlgo;

        if ((this.algorithm != BaseCommand.ALGO_SHAKE256) && (this.algorithm != BaseCommand.ALGO_CM3411)) {
            this.bufferedDigest = new HMac(this.digest);
        } else {
            this.bufferedDigest = new HMac(this.extendableDigest);
        }
    }

    public byte[] doFinal() throws CryptoException {
        if (this.algorithm == 0) {
            throw new CryptoException("Digest algo is not support or Digest does not initialize!");
        }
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
        this.bufferedDigest.update(a_pInput, 0, a_pInput.length);
    }
}
