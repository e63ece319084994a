/*
 * Handles uncaught exceptions by building a plain-text crash report, sending it to logcat and
 * optionally saving it. uncaughtException gathers the process name, the optional extra text, a
 * timestamp, the OS level, device fields, the app version and the debug flag, then appends the
 * throwable's stack trace. When saving is enabled, the report is appended to crash.txt under
 * logDir, and the exception's toString is stored under the key appCrash in the app's data store.
 */
package app.logging;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;

import app.config.AppContext;
import app.files.AppUtil;
import app.files.FileUtils;
import app.files.RandomUtil;
import app.files.ReflectUtil;

import java.io.File;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private boolean saveToFile = false;
    private boolean debugMode = true;
    private String logDir;
    private String extraInfo;

    /**
     * extraInfo may be null or empty, in which case the first report line carries only the process
     * name.
     */
    public CrashReporter(boolean saveToFile, String logDir, boolean debugMode, String extraInfo) {
        this.saveToFile = saveToFile;
        this.logDir = logDir;
        this.debugMode = debugMode;
        this.extraInfo = extraInfo;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The whole report sits inside one catch of Throwable, so a failure while reporting is
        // printed instead of escaping from the handler.
        try {
            StringBuilder sb = new StringBuilder();

            String proName = AppUtil.getProcessName(0);
            // A null or empty process name becomes an empty string, so the line reads process=
            // rather than process=null.
            String processName = (TextUtils.isEmpty(proName) ? "" : proName);

            sb.append("process=");
            sb.append(processName);

            if (!TextUtils.isEmpty(extraInfo)) {
                sb.append("---");
                sb.append(extraInfo);
            }
            sb.append("\n");

            sb.append("time=");
            sb.append(RandomUtil.getTimeString(1));
            sb.append("\n");

            sb.append("androidVer=");
            sb.append(Build.VERSION.SDK_INT + "");
            sb.append("\n");

            sb.append("device= ");
            sb.append(Build.MANUFACTURER + " / " + Build.MODEL + " / " + Build.BRAND + " / " + Build.DEVICE + " / " + Build.PRODUCT + " / " + Build.DISPLAY);
            sb.append("\n");

            sb.append("appVer=");
            sb.append(AppUtil.getAppVersion(ECPBaseApplication.getInstance()) + "");
            sb.append("\n");

            sb.append("appDebug=");
            sb.append(debugMode + "");
            sb.append("\n");

            sb.append(ReflectUtil.getStackTraceText(ex));

            Log.e("ecp", "-------------------------------------------------------------------------------------------------------------------------------------------");
            Log.e("ecp", sb.toString());
            Log.e("ecp", "---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");

            // The logcat output above is always written; the file and data-store steps run only
            // when saveToFile is set.
            if (!saveToFile) {
                return;
            }

            File file = new File(logDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            File crashLogFile = new File(file, "crash.txt");
            // Once crash.txt is larger than 200 * 1024 = 204800 bytes it is deleted, so the append
            // below starts a new file; a missing file has length 0, so the first crash skips the
            // delete.
            if (crashLogFile.length() > 200 * 1024) {
                crashLogFile.delete();
            }

            FileUtils.writeFileInDirAppend(logDir, "crash.txt", sb.toString().getBytes("utf-8"), true);

            // Only ex.toString() is kept here, which is the class name plus the message; the full
            // trace is in the file.
            AppContext.getInstance().getDataStore().putString("appCrash", ex.toString());

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
