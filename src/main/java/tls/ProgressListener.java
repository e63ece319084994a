/*
 * Callback for tagged progress updates carrying a message and an integer value.
 */
package tls;

public interface ProgressListener {
    public void onProgress(String tag, String message, int value);
}
