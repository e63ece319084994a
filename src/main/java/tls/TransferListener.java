/*
 * Reports sent and received byte counts against their totals during transfers.
 */
package tls;

public interface TransferListener {
    void onBytesSent(int connectionReuseCount, long curr, long total);
    void onBytesReceived(int completedRequests, long curr, long total);
}
