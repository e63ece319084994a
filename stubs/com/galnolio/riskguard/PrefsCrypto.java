// Stand-in for the Bangcle everisk risk-control SDK, which is not served: the preference cipher lives
// in its native library, which is not here.
package com.galnolio.riskguard;

public class PrefsCrypto {
    public static String encrypt(String value) {
        throw new UnsupportedOperationException("risk SDK cipher not available");
    }

    public static String decrypt(String value) {
        throw new UnsupportedOperationException("risk SDK cipher not available");
    }
}
