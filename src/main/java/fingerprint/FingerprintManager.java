/*
 * Runs one fingerprint authentication on the platform service and turns its callbacks into a
 * success flag and a small error code for the listener. start stores the listener, makes a fresh
 * CancellationSignal and asks the platform to authenticate with this object as the callback.
 * cancel clears the listener first, so any callback still arriving is dropped, and then cancels
 * the signal. The listener field is the shared state that gates every callback.
 */
package fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager.AuthenticationCallback;
import android.hardware.fingerprint.FingerprintManager.AuthenticationResult;
import android.os.CancellationSignal;

/**
 * 一次指纹验证：start 开始扫描，cancel 停止；结果交给 FingerprintListeners.Listener
 */
public class FingerprintManager extends AuthenticationCallback {

    private final android.hardware.fingerprint.FingerprintManager manager;
    private CancellationSignal cancellationSignal;
    private FingerprintListeners.Listener listener;

    public FingerprintManager(Context context) {
        manager = (android.hardware.fingerprint.FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public void start(Context context, FingerprintListeners.Listener listener) {
        this.listener = listener;
        cancellationSignal = new CancellationSignal();
        // A new signal is made on each start because a CancellationSignal stays canceled once
        // cancel has been called on it.
        manager.authenticate(null, cancellationSignal, 0, this, null);
    }

    /**
     * 主动取消时不再回调
     */
    public void cancel() {
        listener = null;
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationSucceeded(AuthenticationResult result) {
        if (listener != null) {
            listener.onFingerAuthResult(true, 0);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger that does not match reports code 1; the platform keeps scanning after this
        // callback, so more results can follow.
        if (listener != null) {
            listener.onFingerAuthResult(false, 1);
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        if (listener == null) {
            return;
        }
        // Timeout maps to 2 and user cancel to 4; every other platform error, lockout included,
        // maps to 3.
        if (errorCode == android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_TIMEOUT) {
            listener.onFingerAuthResult(false, 2);
        } else if (errorCode == android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
            listener.onFingerAuthResult(false, 4);
        } else {
            listener.onFingerAuthResult(false, 3);
        }
    }
}
