/*
 * Starts the risk component once per process. init checks that it is the first call and that it is
 * running in the main process, then takes the caller's package from the stack and builds the
 * singleton with its RiskConfig. It then initializes RiskRuntime, queues the first reports on the
 * offline or online channel, and runs StartupTask on a new thread. Failures are logged through
 * LogUtil.logMessage with negative codes and make init return false.
 */
package com.galnolio.riskguard;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;

import com.bangcle.andJni.JniLib1623898157;
import com.bangcle.everisk.core.OfflineType;
import com.bangcle.everisk.core.RiskStubAPI;
import com.bangcle.everisk.core.Type;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;

public class RiskGuard {
    public final Context context;

    public final RiskConfig core;

    @SuppressLint({"StaticFieldLeak"})
    public static RiskGuard instance;

    /**
     * Every call is counted, including rejected ones, so only the first call proceeds; a second
     * call logs "-100#2".
     */
    public static int initCount;

    public String version = "0-0-0";

    public final String callerPackage;

    public static synchronized boolean init(Context ctx, String v) {
        try {
            if (++initCount != 1) {
                LogUtil.logMessage(-100 + "#" + initCount);
                return false;
            }
            // The application context is kept because instance is static and outlives any single
            // component.
            ctx = ctx.getApplicationContext();
            String name = "";
            // dft stays true if the lookup throws or no process matches, so such a failure does
            // not block init.
            boolean dft = true;
            try {
                int pid = android.os.Process.myPid();
                ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> snapshot = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo procInfo : snapshot) {
                    if (procInfo.pid == pid) {
                        name = procInfo.processName;
                        break;
                    }
                }
                // A process name with a colon, such as "com.app:remote", marks a secondary
                // process, which init refuses with -101.
                dft = !name.contains(":");
            } catch (Exception exception) {
            }
            if (!dft) {
                LogUtil.logMessage("-101");
                return false;
            }
            int i;
            // Finds the first frame whose class name starts with RiskStubAPI's name; the frame
            // after it is taken as the caller.
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            for (i = 0; i < stack.length; i++) {
                if (stack[i].getClassName().startsWith(RiskStubAPI.class.getName())) {
                    break;
                }
            }
            String packageName = null;
            // With no matching frame, i equals stack.length and packageName stays null.
            if (i != -1 && i + 1 < stack.length) {
                // the caller's package is taken from the first three segments of its class name
                String callerClassName = stack[i + 1].getClassName();
                int dots = 0;
                for (i = 0; i < callerClassName.length() && dots < 3; i++) {
                    if (callerClassName.charAt(i) == '.') {
                        dots++;
                    }
                }
                // For "com.example.app.Main" the loop ends at i = 16 after the third dot, and
                // substring(0, 15) gives "com.example.app"; a name with fewer than three dots is
                // used whole.
                packageName = callerClassName.substring(0, (i == callerClassName.length()) ? i : (i - 1));
            }
            instance = new RiskGuard(ctx, v, packageName);
            RiskConfig core = instance.core;
            // Offline mode without offline support aborts with -106, after instance has already
            // been assigned.
            if (core.offline) {
                if (!core.offlineSupported) {
                    LogUtil.logMessage("-106");
                    return false;
                }
            }

            RiskRuntime.init(ctx);

            // Each mode schedules four report types on its own channel; only offline mode also
            // starts OfflineReporter.
            if (instance.core.offline) {
                ChannelRegistry registry = ChannelRegistry.instance;
                ReportScheduler.schedule(registry.offlineChannel, OfflineType.RUN);
                ReportScheduler.schedule(registry.offlineChannel, OfflineType.UDID);
                ReportScheduler.schedule(registry.offlineChannel, OfflineType.ROOT);
                ReportScheduler.schedule(registry.offlineChannel, OfflineType.EMULATOR);
                OfflineReporter.instance.start();
            } else {
                ChannelRegistry registry = ChannelRegistry.instance;
                ReportScheduler.schedule(registry.onlineChannel, Type.START);
                ReportScheduler.schedule(registry.onlineChannel, Type.UDID);
                ReportScheduler.schedule(registry.onlineChannel, Type.ROOT);
                ReportScheduler.schedule(registry.onlineChannel, Type.EMULATOR);
            }
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // Running StartupTask on its own thread lets init return without waiting for
                    // it.
                    StartupTask.execute();
                }
            })).start();
            Objects.toString(ctx);
            return true;
        } catch (Exception ex) {
            // For example, a null message is logged as "-102#null".
            LogUtil.logMessage(-102 + "#" + ex.getMessage());
            return false;
        }
    }

    /**
     * A JSONException from RiskConfig propagates to init's catch block, which logs -102.
     */
    public RiskGuard(Context ctx, String v, String callerPackage) throws JSONException {
        this.context = ctx;
        this.core = new RiskConfig(ctx, v, callerPackage);
        this.callerPackage = callerPackage;
    }

    public String getVersion() {
        return (String) JniLib1623898157.cL(this, 61);
    }

    public void setVersion(String versionCode) {
        JniLib1623898157.cV(this, versionCode, 62);
    }

    public static String getLibVersion() {
        return (String) JniLib1623898157.cL(64);
    }

    public List<String> getLoadableFiles() {
        return (List<String>) JniLib1623898157.cL(this, 63);
    }
}
