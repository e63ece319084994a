/*
 * Holds a logging flag that is set true once when the class loads and is only read afterwards,
 * plus a log file path under external storage.
 */
package speech.engine;

import android.os.Environment;

import com.iflytek.aipsdk.common.LogLevel;

public class LogConfig {

    private static boolean enabled;
    public static final String LOG_FILE = Environment.getExternalStorageDirectory().getPath() + "/msc/msc.log";

    static {
        LogLevel level = LogLevel.none;
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
