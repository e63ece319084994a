/*
 * Unchecked exception for app errors, with constructors for no detail, a cause or a message.
 */
package com.symetor.ecpmobile.ecpbase.app;

public class ECPException extends RuntimeException{

    public ECPException() {
        super();
    }

    public ECPException(Throwable throwable) {
        super(throwable);
    }

    public ECPException(String message) {
        super(message);
    }
}
