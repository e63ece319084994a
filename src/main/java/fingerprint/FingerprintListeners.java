/*
 * Holds the single callback type through which fingerprint authentication outcomes are reported.
 */
package fingerprint;

/**
 * 指纹验证回调
 */
public class FingerprintListeners {

    public interface Listener {
        /**
         * @param errCode 1 指纹不匹配，2 超时，3 被系统取消，4 用户取消
         */
        void onFingerAuthResult(boolean success, int errCode);
    }
}
