/*
 * Reads and writes strings in a shared SharedPreferences instance, optionally passing them through
 * PrefsCrypto, after a native availability check. Neither method throws. A missing or empty value
 * reads as null. A failed read reports the key through reportError and returns null.
 */
package com.galnolio.riskguard;

import android.content.SharedPreferences;

import com.bangcle.andJni.JniLib1623898157;

public class PrefsStore {

    /**
     * While this is null, every read returns null and every write returns false.
     */
    public static SharedPreferences prefs;

    public static String getValue(String key, boolean ciphertext) {
        String value = null;
        try {
            if (!isAvailable())
                return null;
            synchronized (PrefsStore.class) {
                if (prefs == null) {
                    return null;
                }
                value = prefs.getString(key, "");
                if (value.length() == 0)
                    return null;
                // Decryption runs inside the lock; if it throws, the key is reported and null is
                // returned.
                if (ciphertext)
                    value = PrefsCrypto.decrypt(value);
            }
        } catch (Exception e) {
            reportError(key);
            return null;
        }
        return value;
    }

    public static void reportError(String text) {
        JniLib1623898157.cV(text, 29);
    }

    public synchronized static boolean isAvailable() {
        return JniLib1623898157.cZ(30);
    }

    public static boolean putValue(String key, String value, boolean encrypt) {
        try {
            if (!isAvailable())
                return false;
            synchronized (PrefsStore.class) {
                if (prefs == null) {
                    return false;
                }
                if (encrypt)
                    value = PrefsCrypto.encrypt(value);
            }
            // The write runs outside the lock, and apply() commits asynchronously, so true means
            // the edit was queued, not necessarily stored.
            prefs.edit().putString(key, value).apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
