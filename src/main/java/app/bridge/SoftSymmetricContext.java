/*
 * Gathers a symmetric cipher operation's parameters (an algorithm code, a key, an IV and a padding
 * type) with the CipherEngine that runs it, as a CipherContext subclass that overrides the status,
 * code and data callbacks its parent declares.
 */
package app.bridge;

import crypto.CipherEngine;

public class SoftSymmetricContext extends cryptocore.CipherContext {

    private int algorithm;
    private byte[] key;
    private byte[] iv;

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Keeps a reference to the caller's array rather than a copy.
     */
    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    private int paddingType;

    public void setPaddingType(int paddingType) {
        this.paddingType = paddingType;
    }

    public CipherEngine getCipher() {
        return handler;
    }

    public void setCipher(CipherEngine handler) {
        this.handler = handler;
    }

    /**
     * getCipher and setCipher use this field, and because it is public it can also be set
     * directly.
     */
    public CipherEngine handler;


    @Override
    public void onStatus(int status) {

    }

    @Override
    public void onCode(int code) {

    }

    @Override
    public void onDataSent(byte[] dataSent) {

    }

    @Override
    public void onDataReceived(byte[] dataReceived) {

    }




}
