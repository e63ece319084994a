/*
 * Holds a MAC operation's settings (an algorithm code, a key and an IV) and the DigestEngine that
 * computes it, as a MacContext subclass that overrides the parent's status and data callbacks.
 */
package app.bridge;

import crypto.DigestEngine;

public class SoftMacContext extends cryptocore.MacContext {

    private int algorithm;
    private byte[] key;
    private byte[] iv;

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through here.
     */
    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public DigestEngine getDigest() {
        return handler;
    }

    public void setDigest(DigestEngine handler) {
        this.handler = handler;
    }

    /**
     * This is the field that getDigest and setDigest use, and because it is public it can also be
     * read or replaced directly.
     */
    public DigestEngine handler;


    @Override
    public void onStatus(int status) {

    }



    @Override
    public void onDataSent(byte[] dataSent) {

    }

    @Override
    public void onDataReceived(byte[] dataReceived) {

    }


}
