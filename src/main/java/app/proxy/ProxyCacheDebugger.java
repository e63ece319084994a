/*
 * Static logging helpers that write to Android's log only while the shared enabled flag is set,
 * and drop null or empty messages. The methods without a tag use a fixed class tag.
 */
package app.proxy;

import android.text.TextUtils;
import android.util.Log;

public class ProxyCacheDebugger {
    /**
     * Package-visible and mutable, so code in app.proxy can silence every method here at once; it
     * starts true.
     */
    static boolean enabled = true;
    private static final String TAG = "HttpProxyCacheDebuger";

    public static void infoWithTag(String tag, String content) {
        if (enabled) {
            // TextUtils.isEmpty already treats null as empty, so the null check adds no extra
            // case.
            if (content != null && !TextUtils.isEmpty(content)) {
                Log.i(tag, content);
            }
        }
    }

    public static void info(String content) {
        infoWithTag(TAG, content);
    }

    public static void warnWithTag(String tag, String content) {
        if (enabled) {
            if (content != null && !TextUtils.isEmpty(content)) {
                Log.w(tag, content);
            }
        }
    }

    public static void warn(String content) {
        warnWithTag(TAG, content);
    }

    public static void errorWithTag(String tag, String content) {
        if (enabled) {
            if (!TextUtils.isEmpty(content)) {
                Log.e(tag, content);
            }
        }
    }

    public static void error(String content) {
        if (enabled) {
            if (!TextUtils.isEmpty(content)) {
                Log.e(TAG, content);
            }
        }
    }

    /**
     * The stack trace is printed even when the message is empty, but only while enabled; a null
     * exception throws NullPointerException here.
     */
    public static void exception(String content, Exception e) {
        if (enabled) {
            if (!TextUtils.isEmpty(content)) {
                Log.e(TAG, content);
            }
            e.printStackTrace();
        }
    }
}
