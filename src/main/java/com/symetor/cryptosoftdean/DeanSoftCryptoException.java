/*
 * Crypto exception that carries an error code string alongside its message. Constructors that take
 * a text build the message as "ErrorCode: <code>, <text>", while the others use the code itself as
 * the message.
 */
package com.symetor.cryptosoftdean;

import org.bouncycastle.crypto.CryptoException;

public class DeanSoftCryptoException extends CryptoException {
    private static final long serialVersionUID = 7724252889850188629L;
    private String code;

    public DeanSoftCryptoException(String code) {
        super(code);
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public DeanSoftCryptoException(String code, String s) {
        super("ErrorCode: " + code + ", " + s);
        this.code = code;
    }

    public DeanSoftCryptoException(String code, Throwable cause) {
        super(code, cause);
        this.code = code;
    }

    public DeanSoftCryptoException(String code, String s, Throwable cause) {
        super("ErrorCode: " + code + ", " + s, cause);
        this.code = code;
    }
}
