/*
 * Callback base for a MAC computation, receiving status values and the bytes sent and received.
 */
package cryptocore;

/**
 * State of one MAC computation, from macInit to macFinal.
 */
public abstract class MacContext {

    public abstract void onStatus(int status);

    public abstract void onDataSent(byte[] dataSent);

    public abstract void onDataReceived(byte[] dataReceived);
}
