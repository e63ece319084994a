/*
 * Callback that receives a progress value as a plain int.
 */
package speech.engine;

public interface ProgressListener {
    void onProgress(int progress);
}
