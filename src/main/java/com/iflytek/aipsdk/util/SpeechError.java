package com.iflytek.aipsdk.util;

/**
 * Error of the speech engine, with its numeric code (20999 when made from another exception).
 */
public class SpeechError extends Exception {

    private final int errorCode;

    public SpeechError(int errorCode) {
        super("speech error " + errorCode);
        this.errorCode = errorCode;
    }

    public SpeechError(Throwable cause) {
        super(cause);
        this.errorCode = 20999;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
