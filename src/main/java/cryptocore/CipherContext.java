/*
 * Callback base for a symmetric operation. Subclasses receive status and code values and the bytes
 * sent and received.
 */
package cryptocore;

/**
 * State of one symmetric operation, from symmetricInit to symmetricFinal.
 */
public abstract class CipherContext {

    public abstract void onStatus(int status);

    public abstract void onCode(int code);

    public abstract void onDataSent(byte[] dataSent);

    public abstract void onDataReceived(byte[] dataReceived);
}
