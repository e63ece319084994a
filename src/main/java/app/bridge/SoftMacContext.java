package app.bridge;

import crypto.DigestEngine;

public class SoftMacContext extends crypto.MacContext {

    public DigestEngine getHandler() {
        return handler;
    }

    public void setHandler(DigestEngine handler) {
        this.handler = handler;
    }

    /**
     * The field is public and also reachable through the accessors.
     */
    public DigestEngine handler;


    /**
     * Status and data callbacks are ignored. This context only carries the digest engine.
     */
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
