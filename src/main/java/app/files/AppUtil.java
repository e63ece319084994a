package app.files;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/** App, package and URL helpers. */
public class AppUtil {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) return false;
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isNetworkUrl(String url) {
        return isHttpUrl(url);
    }

    public static boolean isRemoteUrl(String url) {
        return isHttpUrl(url);
    }

    public static boolean isWebUrl(String url) {
        return isHttpUrl(url);
    }

    public static boolean isUrl(String url) {
        return isHttpUrl(url);
    }

    /** A URL with its own scheme (as opposed to a path relative to a base URL). */
    public static boolean isAbsoluteUrl(String url) {
        return url != null && url.contains("://");
    }

    /** The name of process pid (0 = this process), from /proc. */
    public static String getProcessName(int pid) {
        if (pid == 0) pid = android.os.Process.myPid();
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/" + pid + "/cmdline");
            byte[] buf = new byte[256];
            int n = in.read(buf);
            int len = 0;
            while (len < n && buf[len] != 0) len++;
            if (len > 0) return new String(buf, 0, len).trim();
        } catch (Exception ignored) {
        } finally {
            closeQuietly(in);
        }
        if (pid == android.os.Process.myPid() && Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        return null;
    }

    /** The ":name" part of a sub-process name, "" for the main process. */
    public static String getProcessSuffix(int pid) {
        String name = getProcessName(pid);
        if (name == null || !name.contains(":")) return "";
        return name.substring(name.indexOf(':'));
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getFrameworkVersion(Context context) {
        return getVersionName(context);
    }

    /** MD5 of the package's first signing certificate, as hex; "" when unknown. */
    public static String getPackageSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) return "";
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The channel is valid when the app was installed by the store the channel names. */
    public static boolean isValidChannel(Context context, String channel) {
        if (TextUtils.isEmpty(channel)) return false;
        try {
            return channel.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Exception e) {
            return false;
        }
    }

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
