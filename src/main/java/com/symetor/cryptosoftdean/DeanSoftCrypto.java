/*
 * Implements the symmetric cipher and MAC operations in software on top of CipherEngine and
 * DigestEngine. A session is a SoftDeviceHandle whose state is set to 1 on open and 0 on close,
 * and every other call rejects a handle that is not a SoftDeviceHandle or whose state is 0. The
 * init calls validate their inputs and return a SoftSymmetricContext or SoftMacContext holding the
 * engine. The update and final calls cast that context back and drive its engine. Input checks and
 * caught engine exceptions throw DeanSoftCryptoException with code 2 and the method name in the
 * message.
 */
package com.symetor.cryptosoftdean;

import com.symetor.crypto.CryptoAlgorithm;
import org.bouncycastle.crypto.CryptoException;

import cryptocore.CipherContext;
import cryptocore.CryptoHandle;
import cryptocore.MacContext;

import app.bridge.SoftDeviceHandle;
import app.bridge.SoftMacContext;
import app.bridge.SoftSymmetricContext;

import crypto.CipherEngine;
import crypto.DigestEngine;

public class DeanSoftCrypto implements CryptoAlgorithm {
    public DeanSoftCrypto() {
    }

    @Override
    public byte[] symmetricUpdate(CryptoHandle hDevice, CipherContext sCtx, byte[] inData) throws CryptoException {
        // Checks run in a fixed order (handle type, session state, input, context type), so the
        // first failing check decides the message.
        if (!(hDevice instanceof SoftDeviceHandle)) {
            throw new DeanSoftCryptoException(String.valueOf(2), "symmetricUpdate: Invalid handle is not instanceof of DeanSoftDeviceHandle ");
        } else if (((SoftDeviceHandle)hDevice).getState() == 0) {
            throw new DeanSoftCryptoException(String.valueOf(2), "symmetricUpdate: Not Init Handle ");
        } else if (inData == null) {
            throw new DeanSoftCryptoException(String.valueOf(2), "symmetricUpdate: Invalid inData is null ");
        } else if (!(sCtx instanceof SoftSymmetricContext)) {
            throw new DeanSoftCryptoException(String.valueOf(2), "symmetricUpdate: Invalid Context is not instanceof of SymCtxSoft ");
        } else {
            SoftSymmetricContext lSCtx = (SoftSymmetricContext)sCtx;
            byte[] outData;

            // Engine exceptions are wrapped with their message and cause kept, so callers deal
            // with a single exception type.
            try {
                outData = lSCtx.getCipher().process(inData);
            } catch (Exception e) {
                throw new DeanSoftCryptoException(String.valueOf(2), "cryptoSoftdean symmetricUpdate: " + e.getMessage(), e);
            }

            if (outData == null) {
                throw new DeanSoftCryptoException(String.valueOf(2), "symmetricUpdate: symmetricUpdate return value is null");
            } else {
                return outData;
            }
        }
    }

    @Override
    public byte[] macFinal(CryptoHandle hDevice, MacContext mCtx) throws CryptoException {
        if (!(hDevice instanceof SoftDeviceHandle)) {
            throw new DeanSoftCryptoException(String.valueOf(2), "macFinal: Invalid handle is not instanceof of DeanSoftDeviceHandle ");
        } else if (((SoftDeviceHandle)hDevice).getState() == 0) {
            throw new DeanSoftCryptoException(String.valueOf(2), "macFinal: Not Init Handle ");
        } else if (!(mCtx instanceof SoftMacContext)) {
            throw new DeanSoftCryptoException(String.valueOf(2), "macFinal: Invalid mCtx is not instanceof of MacCtxSoft ");
        } else {
            SoftMacContext lMCtx = (SoftMacContext)mCtx;
            byte[] outData;

            try {
                outData = lMCtx.getDigest().doFinal();
            } catch (Exception e) {
                throw new DeanSoftCryptoException(String.valueOf(2), "cryptoSoftdean macFinal: " + e.getMessage(), e);
            }

            if (outData == null) {
                throw new DeanSoftCryptoException(String.valueOf(2), "macFinal: return value is null ");
            } else {
                return outData;
            }
        }
    }

    @Override
    public MacContext macInit(CryptoHandle hDevice, int alg, byte[] macKey, byte[] iv) throws CryptoException {
        if (!(hDevice instanceof SoftDeviceHandle)) {
            throw new DeanSoftCryptoException(String.valueOf(2), "macInit: Invalid handle not instanceof of DeanSoftDeviceHandle ");
        } else if (((SoftDeviceHandle)hDevice).getState() == 0) {
            throw new DeanSoftCryptoException(String.valueOf(2), "macInit: Not Init Handle ");
        } else if (macKey == null) {
            throw new DeanSoftCryptoException(String.valueOf(2), "macInit: Invalid macKey is null ");
        } else if (iv == null) {
            throw new DeanSoftCryptoException(String.valueOf(2), "macInit: Invalid iv is null ");
        } else {
            int algNum = SoftCryptoUtils.toHashId(alg);
            if (algNum == 0) {
                throw new DeanSoftCryptoException(String.valueOf(2), "macInit: algorithm Convertion Error,errCode, input algorithm is [" + alg + "]");
            } else {
                SoftMacContext macCtx = new SoftMacContext();

                try {
                    macCtx.setAlgorithm(algNum);
                    macCtx.setKey(macKey);
                    macCtx.setIv(iv);
                    DigestEngine dig = new DigestEngine(algNum);
                    dig.initWithKey(macKey);
                    macCtx.setDigest(dig);
                } catch (Exception e) {
                    throw new DeanSoftCryptoException(String.valueOf(2), "cryptoSoftdean macInit: " + e.getMessage(), e);
                }

                return macCtx;
            }
        }
    }

    @Override
    public void closeSession(CryptoHandle hDevice) throws CryptoException {
        if (!(hDevice instanceof SoftDeviceHandle)) {
            throw new DeanSoftCryptoException(String.valueOf(2), "closeSession: Invalid handle is not instanceof of DeanSoftDeviceHandle ");
        } else {
            ((SoftDeviceHandle)hDevice).setState(0);
        }
    }

    @Override
    public void macUpdate(CryptoHandle hDevice, MacContext mCtx, byte[] blockData) throws CryptoException {
        if (!(hDevice instanceof SoftDeviceHandle)) {
            throw new DeanSoftCryptoException(String.valueOf(2), "macUpdate: Invalid handle not instanceof of DeanSoftDeviceHandle ");
        } else if (((SoftDeviceHandle)hDevice).getState() == 0) {
            throw new DeanSoftCryptoException(String.valueOf(2), "macUpdate: Not Init Handle ");
        } else if (!(mCtx instanceof SoftMacContext)) {
            throw new DeanSoftCryptoException(String.valueOf(2), "macUpdate: Invalid mCtx is not instanceof of MacCtxSoft ");
        } else {
            SoftMacContext lMCtx = (SoftMacContext)mCtx;
            if (blockData == null) {
                throw new DeanSoftCryptoException(String.valueOf(2), "macUpdate: Invalid blockData is null ");
            } else {
                try {
                    lMCtx.getDigest().update(blockData);
                } catch (Exception e) {
                    throw new DeanSoftCryptoException(String.valueOf(2), "cryptoSoftdean macUpdate: " + e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public CryptoHandle openSession(String identifier, int keysrc, int pwdType) throws CryptoException {
        SoftDeviceHandle hDevice = new SoftDeviceHandle();
        hDevice.setState(1);
        return hDevice;
    }

    @Override
    public byte[] symmetricFinal(CryptoHandle hDevice, CipherContext sCtx, byte[] inData) throws CryptoException {
        if (!(hDevice instanceof SoftDeviceHandle)) {
            throw new DeanSoftCryptoException(String.valueOf(2), "symmetricFinal: Invalid handle is not instanceof of DeanSoftDeviceHandle ");
        } else if (((SoftDeviceHandle)hDevice).getState() == 0) {
            throw new DeanSoftCryptoException(String.valueOf(2), "symmetricFinal: Not Init Handle ");
        } else if (inData == null) {
            throw new DeanSoftCryptoException(String.valueOf(2), "symmetricFinal: Invalid inData is null ");
        } else if (!(sCtx instanceof SoftSymmetricContext)) {
            throw new DeanSoftCryptoException(String.valueOf(2), "symmetricFinal: Invalid Context is not instanceof of SymCtxSoft ");
        } else {
            SoftSymmetricContext lSCtx = (SoftSymmetricContext)sCtx;
            byte[] outData1;
            byte[] outData2;

            try {
                outData1 = lSCtx.getCipher().process(inData);
                outData2 = lSCtx.getCipher().doFinal();
            } catch (Exception e) {
                throw new DeanSoftCryptoException(String.valueOf(2), "cryptoSoftdean symmetricFinal: " + e.getMessage(), e);
            }

            // For example, 16 bytes from process and 8 from doFinal give a 24-byte result, with
            // the doFinal bytes starting at offset 16.
            byte[] res = new byte[outData1.length + outData2.length];
            System.arraycopy(outData1, 0, res, 0, outData1.length);
            System.arraycopy(outData2, 0, res, outData1.length, outData2.length);
            return res;
        }
    }

    @Override
    public CipherContext symmetricInit(CryptoHandle hDevice, int encFlag, int cipherFlag, int alg, int accountId, byte[] key, byte[] iv) throws CryptoException {
        if (!(hDevice instanceof SoftDeviceHandle)) {
            throw new DeanSoftCryptoException(String.valueOf(2), "symmetricInit: Invalid handle is not instanceof of DeanSoftDeviceHandle ");
        } else if (((SoftDeviceHandle)hDevice).getState() == 0) {
            throw new DeanSoftCryptoException(String.valueOf(2), "symmetricInit: Not Init Handle ");
        } else if (cipherFlag != 0) {
            throw new DeanSoftCryptoException(String.valueOf(2), "symmetricInit: Invalid cipherFlag = [" + cipherFlag + "]");
        } else if (key == null) {
            throw new DeanSoftCryptoException(String.valueOf(2), "symmetricInit: Invalid key is null ");
        } else if (encFlag != 0 && encFlag != 1) {
            throw new DeanSoftCryptoException(String.valueOf(2), "symmetricInit: Invalid encFlag = [" + encFlag + "]");
        } else {
            SoftSymmetricContext sCtx = new SoftSymmetricContext();
            // Throws for an unknown alg or a wrong key or iv length before any engine is created.
            // The null-key check above must come first because this reads key.length; for example,
            // alg 2 with an 8-byte key and an 8-byte iv passes.
            SoftCryptoUtils.checkKeyAndIv(alg, key, iv);
            int algNum = SoftCryptoUtils.toCipherId(alg);
            if (algNum == 0) {
                throw new DeanSoftCryptoException(String.valueOf(2), "symmetricInit: algorithm Convert Error alg = [" + alg + "] ");
            } else {
                int paddingType = accountId;

                try {
                    // encFlag 0 selects encryption mode of the cipher engine
                    int isForEncryption = encFlag == 0 ? 1 : 0;
                    CipherEngine cipher = new CipherEngine();
                    cipher.init(isForEncryption, algNum, key, iv);
                    sCtx.setAlgorithm(algNum);
                    sCtx.setIv(iv);
                    sCtx.setKey(key);
                    sCtx.setPaddingType(paddingType);
                    sCtx.setCipher(cipher);
                } catch (Exception e) {
                    throw new DeanSoftCryptoException(String.valueOf(2), "cryptoSoftdean symmetricInit: " + e.getMessage(), e);
                }

                return sCtx;
            }
        }
    }
}
