/*
 * Answers two yes/no questions about the device's fingerprint service through the platform
 * FingerprintManager, and returns false rather than failing when that service is missing.
 */
package fingerprint;

import android.content.Context;

/**
 * 指纹硬件与已注册指纹的查询
 */
public class FingerprintHelper {

    private static android.hardware.fingerprint.FingerprintManager getManager(Context context) {
        return (android.hardware.fingerprint.FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static boolean isSupported(Context context) {
        android.hardware.fingerprint.FingerprintManager manager = getManager(context);
        return manager != null && manager.isHardwareDetected();
    }

    public static boolean isRegistered(Context context) {
        android.hardware.fingerprint.FingerprintManager manager = getManager(context);
        // A registered result implies a supported one: hardware is checked again before enrolled
        // fingerprints, and a null manager gives false.
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }
}
