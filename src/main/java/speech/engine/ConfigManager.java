/*
 * Lazily creates one shared ConfigManager the first time getInstance gets a non-null context, and
 * that creation also resolves the native library path and runs SpeechInitializer. The constructor
 * opens a shared-preferences file and calls hasGpsPermission but keeps neither result.
 * hasGpsPermission is true only when logging is enabled and the app's manifest requests fine or
 * coarse location.
 */
package speech.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.iflytek.aipsdk.util.FileUtil;

import app.logging.Logger;

public class ConfigManager {
    public static ConfigManager instance = null;

    private ConfigManager(Context context) {
        context.getSharedPreferences("com.iflytek.msc", 0);

        hasGpsPermission(context);
    }

    /**
     * The unsynchronized null check is repeated inside createInstance. With a null context and no
     * instance yet, this returns null.
     */
    public static ConfigManager getInstance(Context context) {
        if (instance == null && context != null) {
            createInstance(context);
        }
        return instance;
    }

    public static boolean hasGpsPermission(Context context) {
        try {
            if (!LogConfig.isEnabled()) {
                return false;
            }

            if (context == null) {
                return false;
            }

            PackageManager pm = context.getPackageManager();

            // Flag 4096 is PackageManager.GET_PERMISSIONS, which fills the requestedPermissions
            // array read below.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 4096);

            // A package that requests no permissions leaves this array null. The loop then throws,
            // and the catch makes the method return false.
            String[] aps = pi.requestedPermissions;
            int i = 0;
            while (true)
            {
                if (i >= aps.length) {
                    break;
                }
                if (("android.permission.ACCESS_FINE_LOCATION"
                        .equalsIgnoreCase(aps[i])) ||
                        ("android.permission.ACCESS_COARSE_LOCATION"
                                .equalsIgnoreCase(aps[i]))) {
                    return true;
                }
                i++;
            }

            return false;
        }
        catch (Exception e)
        {
            Logger.error("AIPSDK",
                    "[" + Thread.currentThread().getName() +
                            "][Config][hasGPSPermission] [Line " +
                            Thread.currentThread().getStackTrace()[2].getLineNumber() + "] e:" + e
                            .getMessage());
        }
        return false;
    }

    /**
     * Synchronized with a second null check, so only one instance is built. The library path
     * lookup and SpeechInitializer still run on every call that reaches here.
     */
    private static synchronized ConfigManager createInstance(Context context) {
        if (instance == null)	{
            instance = new ConfigManager(context);
        }

        FileUtil.getMsclibPath(context);

        SpeechInitializer.initialize(context);

        return instance;
    }
}
