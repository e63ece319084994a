package app.bridge;

import crypto.CipherEngine;

public class SoftSymmetricContext extends crypto.CipherContext {

    public CipherEngine getHandler() {
        return handler;
    }

    public void setHandler(CipherEngine handler) {
        this.handler = handler;
    }

    /**
     * The field is public and also reachable through the accessors.
     */
    public CipherEngine handler;


    /**
     * All four callbacks are ignored. This context only carries the cipher engine.
     */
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
