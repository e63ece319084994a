/*
 * Runs device checks and screen helpers for the app. checkEnvironmentAsync starts a thread that
 * checks, in order, for root via isRooted (which uses runCommand), a debugger via isDebugged,
 * tampering or an emulator via isEnvironmentTampered, an invalid channel, and finally
 * findRiskyPackage, which filters installed packages through isRiskyPackageName. The first failing
 * stage shows a toast and schedules an app exit after 3 seconds. getDeviceUuid keeps one
 * 32-character id mirrored across three key-value stores and two external files. Notch detection
 * tries reflective or feature-based vendor probes before the platform cutout API.
 */
package app.files;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;

import app.channel.ChannelUtils;
import utils.NetworkUtils;
import task.BackgroundExecutor;
import app.config.AppContext;
import app.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 设备环境工具类
 */
public class DeviceEnvironment {

    /**
     * Plain substring match, so short entries such as "sandbox" or "magisk" flag any package whose
     * name merely contains them. The caller lowercases the name first, and every entry is
     * lowercase, so the match ignores case.
     */
    private static boolean isRiskyPackageName(String packageName) {
        String[] riskyPackageCollection = {"com.x8zs.sandbox", "cn.v8box.app", "com.bly.dkplat", "com.f1player",
                "top.niunajun.blackdex", "sandbox", "blackdex", "io.va.exposed", "xposed", "supersu", "magisk"};
        for (int i = 0, j = riskyPackageCollection.length; i < j; i++)
            if (packageName.contains(riskyPackageCollection[i])) return true;
        return false;
    }

    /**
     * 查找已安装的风险应用
     */
    private static String findRiskyPackage() {
        // Returns the signature string of the first matching package, not its package name; this
        // string is what the caller puts in the toast. Returns null when nothing matches.
        PackageManager pm = ECPBaseApplication.getInstance().getPackageManager();
        List<PackageInfo> list = pm.getInstalledPackages(PackageManager.GET_META_DATA);
        for (PackageInfo packageInfo : list) {
            int flags = packageInfo.applicationInfo.flags;
            // System apps, updated system apps and packages in the stopped state are skipped, so
            // only user-installed packages that are not stopped are matched.
            if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
            if ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) continue;
            if ((flags & ApplicationInfo.FLAG_STOPPED) != 0) continue;
            if (!TextUtils.isEmpty(packageInfo.packageName)) {
                // The lowercased copy is used only for matching; the signature lookup gets the
                // original name.
                String packageName = packageInfo.packageName.toLowerCase();
                if (isRiskyPackageName(packageName)) {
                    return AppUtil.getPackageSignature(ECPBaseApplication.getInstance(), packageInfo.packageName);
                }
            }
        }
        //正常
        return null;
    }

    /**
     * signal must equal the app's own package name or isEnvironmentTampered fails. A true
     * forceCheck makes isDebugged return false at once. channel is resolved through ChannelUtils
     * before validation.
     */
    public static void checkEnvironmentAsync(final String signal, final boolean forceCheck, final int channel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ECPBaseApplication context = ECPBaseApplication.getInstance();
                    // The || chain short-circuits, so once root is found the debugger and tamper
                    // checks never run.
                    if (isRooted() ||//Root环境
                            isDebugged(context, forceCheck) || //被调试
                            isEnvironmentTampered(context, signal))//环境检查
                    {
                        // The exit is posted before the toast is shown, so the message stays
                        // visible during the 3000 ms delay. Only this stage calls exitApp(true);
                        // the later stages call the no-argument form.
                        BackgroundExecutor.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                IntentUtils.exitApp(true);
                            }
                        }, 3000L);
                        ToastUtils.showToast(ECPBaseApplication.getInstance().getCurrentActivity(), "检测到您的设备处于非安全状态，请通过刷机/升级系统等方式恢复正常状态");
                        return;
                    }

                    if (!AppUtil.isValidChannel(context, ChannelUtils.getChannel(context, channel))) {
                        BackgroundExecutor.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                IntentUtils.exitApp();
                            }
                        }, 3000L);
                        ToastUtils.showToast(ECPBaseApplication.getInstance().getCurrentActivity(), "检测到APP非正规渠道版本，请卸载当前版本，到应用商店下载正规版本。");
                        return;
                    }

                    /*
                     * 风险工具检测
                     */
                    String result2 = findRiskyPackage();
                    // A null or empty signature means nothing was found. No return follows because
                    // this is the last stage.
                    if (!TextUtils.isEmpty(result2)) {
                        BackgroundExecutor.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                IntentUtils.exitApp();
                            }
                        }, 3000L);
                        ToastUtils.showToast(ECPBaseApplication.getInstance().getCurrentActivity(), "检测到您的设备处于非安全状态，设备中正在运行破坏安全的程序:" + result2 + ",请关闭此程序后再试！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * dp转px
     */
    public static int dpToPx(Context context, float dpValue) {
        // Adding 0.5 rounds positive results to the nearest pixel: at density 2.75, 10 dp gives
        // 27.5 + 0.5 = 28. Negative inputs are only truncated toward zero: -10 dp gives -27.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 执行命令，返回输出的各行；命令无法启动时返回null
     */
    public static ArrayList<String> runCommand(String[] command) {
        // A null return means the command could not be started; an empty list means it started but
        // printed nothing. Only standard output is read, so a command that writes only to the
        // error stream yields an empty list.
        ArrayList<String> result = new ArrayList<String>();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            // Reads until end of stream. A read error keeps the lines gathered so far and still
            // returns them.
            for (; ; ) {
                String line = reader.readLine();
                if (line != null) {
                    result.add(line);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取设备唯一标识，依次从各存储及文件中读取，均无则新生成并保存
     */
    public synchronized static String getDeviceUuid() {
        // Lookup order is the default store, the secure store, the backup store, the Documents
        // file, then the file at the external storage root. The first value of exactly 32
        // characters wins and is copied to some of the other places. synchronized keeps two
        // threads from each creating a different new id.
        AppContext appContext = AppContext.getInstance();
        String key = "__uino_ecp_";
        String uuid = appContext.getDefaultStore().getString(key);
        // 32 is the length of a random UUID with its four hyphens removed (36 - 4).
        if (!TextUtils.isEmpty(uuid) && 32 == uuid.length()) {
            return uuid;
        }
        String fileName = "._unio_ecp_";
        // Points to the Documents file. It is read fourth and is rewritten on Q and later when a
        // value is found in the secure store, the backup store or the root file.
        String tempUuid = FileUtils.getFileInExternalStorage(Environment.DIRECTORY_DOCUMENTS) + File.separator + fileName;
        uuid = appContext.getSecureStore().getString(key, null);
        if (!TextUtils.isEmpty(uuid) && 32 == uuid.length()) {
            appContext.getDefaultStore().putString(key, uuid);
            // A secure-store hit copies the id to the default store, and to the Documents file
            // only on Q and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtils.writeText(tempUuid, uuid);
            }
            return uuid;
        }
        uuid = appContext.getBackupStore().getString(key, null);
        if (!TextUtils.isEmpty(uuid) && 32 == uuid.length()) {
            appContext.getDefaultStore().putString(key, uuid);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtils.writeText(tempUuid, uuid);
            }
            return uuid;
        }
        // A Documents-file hit refills all three stores but not the root file.
        uuid = FileUtils.readTextFile(tempUuid);
        if (!TextUtils.isEmpty(uuid) && 32 == uuid.length()) {
            appContext.getSecureStore().putString(key, uuid);
            appContext.getBackupStore().putString(key, uuid);
            appContext.getDefaultStore().putString(key, uuid);
            return uuid;
        }
        // The root file is written only when a new id is created, never when an existing one is
        // found.
        String tempFileName = FileUtils.getExternalStorageRoot().getAbsolutePath() + File.separator + fileName;
        uuid = FileUtils.readTextFile(tempFileName);
        if (!TextUtils.isEmpty(uuid) && 32 == uuid.length()) {
            appContext.getSecureStore().putString(key, uuid);
            appContext.getBackupStore().putString(key, uuid);
            appContext.getDefaultStore().putString(key, uuid);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtils.writeText(tempUuid, uuid);
            }
            return uuid;
        }

        // Produces 32 hex characters, so the next call passes the length check at the first store.
        uuid = UUID.randomUUID().toString().replace("-", "");
        appContext.getDefaultStore().putString(key, uuid);
        appContext.getSecureStore().putString(key, uuid);
        appContext.getBackupStore().putString(key, uuid);
        FileUtils.writeText(tempFileName, uuid);
        FileUtils.writeText(tempUuid, uuid);
        return uuid;
    }

    /**
     * 获取屏幕高
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取屏幕宽
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getMacAddress() {
        return NetworkUtils.getMacAddress(ECPBaseApplication.getInstance());
    }

    /**
     * Returns "" when READ_PHONE_STATE is not granted or the reflective call fails. It can return
     * null if the platform getImei(int) itself returns null. slot is passed unchanged as the SIM
     * slot index.
     */
    public static String getImei(Context context, int slot) {
        String imeiStr = "";
        String methodName = "getImei";
        TelephonyManager telephonyManager = null;
        try {
            int hasPhoneState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (hasPhoneState != PackageManager.PERMISSION_GRANTED) {
                return imeiStr;
            }

            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getImei = telephonyManager.getClass().getMethod(methodName, int.class);
            imeiStr = (String) getImei.invoke(telephonyManager, slot);
        } catch (Throwable e) {
            Logger.e("imei", e);
        }

        return imeiStr;
    }

    /**
     * Reads an integer system property through the hidden SystemProperties class, using 0 as the
     * default. This happens only when Build.MANUFACTURER matches the fixed name, ignoring case.
     * Every other device, and any reflection failure, yields 0, so hasNotch treats the property as
     * unset.
     */
    private static int getSystemProperty(String key, Activity context) {
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            try {
                ClassLoader cl = context.getClassLoader();
                Class sysPros = cl.loadClass("android.os.SystemProperties");
                Method getInt = sysPros.getMethod("getInt", String.class, int.class);
                return (int) getInt.invoke(sysPros, new String(key), new Integer(0));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static int getStatusBarHeight(Context context) {
        // -1 means the platform dimension resource was not found, so callers can tell it apart
        // from a real height of 0.
        int result = -1;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private static boolean hasHuaweiNotch(Context context) {
        boolean ret = false;
        try {
            // The vendor class exists only on some builds. Elsewhere loadClass throws, the
            // exception is printed, and the result stays false.
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 判断OPPO是否有刘海屏
     */
    private static boolean hasOppoNotch(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Checks a vendor system feature flag. Devices that don't declare it return false, and
            // so does any thrown error.
            return packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Throwable e) {
            Logger.e("hasNotchAtOPPO", e);
        }

        return false;
    }

    /**
     * 判断vivo是否有刘海屏
     */
    private static boolean hasFtNotch(Context context) {
        boolean ret = false;
        try {
            // Reflectively calls a vendor feature query with a fixed argument. A missing class or
            // method is caught, and the result is false.
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) method.invoke(FtFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 综合全面系统的判断方法
     */
    public static boolean hasNotch(Activity context) {
        boolean ret = false;
        // The vendor probes run first and any true short-circuits. Only when all return false is
        // the platform cutout API consulted. The Activity is needed because hasDisplayCutout reads
        // its window's decor view.
        if (getSystemProperty("ro.miui.notch", context) == 1 ||
                hasHuaweiNotch(context) ||
                hasOppoNotch(context) ||
                hasFtNotch(context)) {
            return true;
        }
        ret = hasDisplayCutout(context);
        return ret;
    }

    /**
     * 判断Root环境
     */
    public static boolean isRooted() {
        try {
            // A non-empty output from "which su" means root. When runCommand cannot start the
            // command it returns null, and the file-path fallback in the catch is used instead.
            ArrayList<String> arrayList = runCommand(new String[]{"/system/xbin/which", "su"});
            if (arrayList == null) throw new IllegalStateException("which unavailable");
            if (arrayList.size() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // These paths are checked only when which cannot be started or throws. If which runs
            // and prints nothing, the method returns false without looking at them. The first path
            // that exists returns true.
            String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
            for (String path : paths) {
                if (new File(path).exists()) return true;
            }
            return false;
        }
    }

    /**
     * 是否被调试
     */
    public static boolean isDebugged(Context context, boolean forceCheck) {
        try {
            // With forceCheck true the method reports "not debugged" without checking anything.
            // Otherwise an attached debugger or the debuggable manifest flag returns true, and any
            // error returns false.
            if (forceCheck) return false;
            boolean debuggerConnected = Debug.isDebuggerConnected();
            boolean debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
            if (debuggerConnected || debuggable) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断设备是否存在Cutout
     *
     * @return 是否凹形屏
     */
    private static boolean hasDisplayCutout(Activity activity) {
        boolean hasCutout = false;
        View decorView = activity.getWindow().getDecorView();
        // Root window insets are null until the view is attached, so a call before the window is
        // attached, or below API 28, reports no cutout.
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    hasCutout = true;
                }
            }
        }
        return hasCutout;
    }

    /**
     * 检测运行环境是否异常（包名、多开、系统对象被替换、模拟器）
     */
    public static boolean isEnvironmentTampered(Context context, String signal) {
        // A null signal also fails equals and returns true.
        if (!context.getPackageName().equals(signal)) return true;

        //检测多开
        String cachePath;
        cachePath = context.getCacheDir().getAbsolutePath();

        // Matches only when "/data/user/" occurs at index 6 or later. For "/data/user/0/pkg/cache"
        // the marker sits only at index 0, the search starting at 6 finds nothing, and the check
        // passes.
        if (cachePath.indexOf("/data/user/", 6) > 0)
            return true;

        /**
         * 检测环境是否被篡改
         */
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                String systemServiceClassName = activityManager.getClass().getName();
                // The service object's runtime class must be exactly the platform class; a
                // subclass or proxy counts as tampering.
                if (!"android.app.ActivityManager".equals(systemServiceClassName)) {
                    return true;
                }
            }
            // Reads the hidden mInstrumentation field of the current ActivityThread through
            // reflection, and its class must be exactly Instrumentation. If reflection fails, the
            // exception is printed and the emulator heuristics below still run.
            Class<?> forName = Class.forName("android.app.ActivityThread");
            Method method = forName.getMethod("currentActivityThread");
            Object activityThread = method.invoke(forName);
            Field instrumentationField = activityThread.getClass().getDeclaredField("mInstrumentation");
            instrumentationField.setAccessible(true);
            Object instrumentation = instrumentationField.get(activityThread);
            String instrumentationClassName = instrumentation.getClass().getName();
            if (!Instrumentation.class.getName().equals(instrumentationClassName)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String hardware = Build.HARDWARE;
            // Each emulator indicator adds 1, and an empty Build value also counts as one. From
            // the manufacturer check onward, a total of 3 returns true at once. Example: empty
            // HARDWARE (1), a model containing "emulator" (2) and BRAND "generic" (3) returns true
            // at the brand check.
            int count = 0;
            if (!TextUtils.isEmpty(hardware)) {
                hardware = hardware.toLowerCase();
                // Hardware must equal one of these names exactly, after lowercasing; the later
                // fields use substring matches.
                if("ttvm".equals(hardware) ||
                        "nox".equals(hardware) ||
                        "cancro".equals(hardware) ||
                        "intel".equals(hardware) ||
                        "vbox".equals(hardware) ||
                        "android_x86".equals(hardware)){
                    count++;
                }
            } else {
                count++;
            }

            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model)) {
                model = model.toLowerCase();
                boolean iscontain = model.contains("google_sdk") || model.contains("emulator") ||
                        model.contains("android sdk built for x86");
                if (iscontain) count++;
            } else {
                count++;
            }

            String manufacturer = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturer)) {
                manufacturer = manufacturer.toLowerCase();
                boolean iscontain =manufacturer.contains("genymotion") || manufacturer.contains("netease");
                if (iscontain) count++;
            } else {
                count++;
            }
            if (count >= 3) return true;

            String board = Build.BOARD;
            if (!TextUtils.isEmpty(board)) {
                board = board.toLowerCase();
                boolean iscontain = board.contains("android") ||
                        board.contains("goldfish");
                if (iscontain) count++;
            } else {
                count++;
            }
            if (count >= 3) return true;

            String brand = Build.BRAND;
            if (!TextUtils.isEmpty(brand)) {
                brand = brand.toLowerCase();
                boolean iscontain = brand.contains("generic");
                if (iscontain) count++;
            } else {
                count++;
            }
            if (count >= 3) return true;

            String fingerprint = Build.FINGERPRINT;
            if (fingerprint.startsWith("unknown")) {
                count++;
            }
            if (count >= 3) return true;

            if ("google_sdk".equalsIgnoreCase(Build.PRODUCT)) {
                count++;
            }
            if (count >= 3) return true;

            // Each missing hardware feature counts, so a device lacking camera, camera flash and
            // Bluetooth reaches 3 from these checks alone.
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                count++;
            }
            if (count >= 3) return true;

            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                count++;
            }
            if (count >= 3) return true;

            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
                count++;
            }

            if (count >= 3) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isGpsEnabled(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // True only when there is a connected active network and both the GPS and network
            // location providers are enabled. Any missing piece, or a thrown error such as a null
            // service, gives false.
            if ((manager.getActiveNetworkInfo() != null) && (manager.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            Logger.e("isGpsEnabled", e);
        }

        return false;
    }
}
