/*
 * Holds the process-wide application services and storage layout in one singleton that is created
 * eagerly. Loading the class builds the in-memory store, two memory caches and a preference store.
 * configure(...) then sets the directory tree. The init* methods build the database and its
 * key-value store, the image loader, the logger and the HTTP client, and each returns this so
 * setup can be chained. The directory getters, initDownloader and initLogger read fields that only
 * configure assigns, so configure must run before them. Many getters are aliases that return the
 * same shared object.
 */
package app.config;

import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;
import com.symetor.ecpmobile.ecpdb.DbAccess;
import com.symetor.ecpmobile.ecpdb.DbErrorHandlingProxy;

import app.files.FileUtils;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.logging.Logger;
import app.resources.StringRes;
import app.secure.CryptoUtils;
import app.storage.DbKeyValueStore;
import app.storage.KeyValueStore;
import app.storage.PrefsKeyValueStore;

import net.HttpClient;
import net.jalvovia.HttpClientImpl;

import cache.Cache;
import cache.MemoryCache;
import cache.MemoryStore;
import cipher.CipherUtils;

import tls.SecureSession;

import java.io.File;
import java.util.Locale;

public class AppContext {
    /**
     * Created during class initialization, so ECPBaseApplication.getInstance() is called the first
     * time AppContext is touched, and the preference store is bound to whatever that call returns.
     */
    private static AppContext instance = new AppContext();

    private boolean debugMode;
    private boolean useExternalStorage;

    private MemoryStore store;
    private Cache cache;
    private Cache secondaryCache;

    private File cacheDir;
    private File dbDir;
    private File tmpDir;
    private File logDir;
    private File resDir;
    private File baseDir;

    private boolean online = true;
    private boolean debugFlag;
    private boolean enabled = true;

    private ImageLoader downloader;

    private Locale locale;

    private Integer versionCode;

    private KeyValueStore prefs;
    private KeyValueStore dataStore;

    private DbAccess database;

    private HttpClient httpClient;

    private int logLevel;

    private AppContext() {
        init();
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static AppContext get() {
        return instance;
    }

    private void init() {
        store = new MemoryStore();
        cache = new MemoryCache();
        secondaryCache = new MemoryCache();
        prefs = new PrefsKeyValueStore(ECPBaseApplication.getInstance());
    }

    /**
     * Returns the first argument of the last setFlags call, or true if setFlags was never called.
     */
    public boolean isEncryptionEnabled() {
        return online;
    }

    /**
     * Returns the second argument of the last setFlags call, or false if setFlags was never
     * called.
     */
    public boolean isFileAccessEnabled() {
        return debugFlag;
    }

    /**
     * This getter and the four below all return the debug argument given to configure, which is
     * false until configure runs.
     */
    public boolean getDebugMode() {
        return debugMode;
    }

    public boolean isDebug() {
        return debugMode;
    }

    public boolean isScreenCaptureAllowed() {
        return debugMode;
    }

    /** Crash reports carry the debug flag. */
    public boolean getCrashReportExtra() {
        return debugMode;
    }

    public boolean getAppInfo() {
        return debugMode;
    }

    /** No orientation is forced unless one is configured; nothing configures one. */
    public Integer getScreenOrientation() {
        return null;
    }

    /**
     * Always returns null, so callers must handle a missing monitor configuration.
     */
    public MonitorConfig getMonitorConfig() {
        return null;
    }

    public interface MonitorConfig {
        boolean isMonitorEnabled();
    }

    public boolean isCacheEnabled() {
        return enabled;
    }

    /**
     * Like the other directory getters, this recreates the folder if it was deleted after
     * configure. Before configure the field is null and the call throws NullPointerException. A
     * failed mkdirs is not reported, so the returned folder may still be absent.
     */
    public File getCacheDir() {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public File getDbDir() {
        if (!dbDir.exists()) {
            dbDir.mkdirs();
        }

        return dbDir;
    }

    public File getLogDir() {
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        return logDir;
    }

    public File getCrashDir() {
        return getLogDir();
    }

    public File getResFolder() {
        return getResDir();
    }

    public File getCacheDirectory() {
        return getCacheDir();
    }

    public File getTempDir() {
        return getTmpDir();
    }

    public File getAppDir() {
        return getBaseDir();
    }

    public File getUserRootDir() {
        return FileUtils.getRootDir();
    }

    /**
     * The download, pic and zip folders are not fields. Each call rebuilds the path under the base
     * directory and creates the folder on demand.
     */
    public File getDownloadDir() {
        File dir = new File(getBaseDir(), "download");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public File getPicDir() {
        File dir = new File(getBaseDir(), "pic");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public File getZipDir() {
        File dir = new File(getBaseDir(), "zip");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * Always the internal files directory, even when configure chose external storage for the base
     * directory.
     */
    public File getDataDir() {
        return ECPBaseApplication.getInstance().getFilesDir();
    }

    public File getStorageDir() {
        return getBaseDir();
    }

    public File getExternalDir() {
        return FileUtils.getAppExternalDir();
    }

    public File getResDir() {
        if (!resDir.exists()) {
            resDir.mkdirs();
        }
        return resDir;
    }

    public File getBaseDir() {
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        return baseDir;
    }

    public File getTmpDir() {
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        return tmpDir;
    }

    public MemoryStore getStore() {
        return store;
    }

    public KeyValueStore getDataStore() {
        return dataStore;
    }

    /**
     * Returns the cached locale after the first successful read. Otherwise it reads the language
     * tag stored under "_luange_sys" in the database store, passing the Locale.CHINA tag as the
     * default. If the data store is still null because initDatabase was not run or failed, the
     * exception is swallowed and the device default is returned without being cached, so the next
     * call tries again.
     */
    public Locale getLocale() {
        if (locale != null) return locale;
        try {
            locale = Locale.forLanguageTag(getDataStore().getJavaString("_luange_sys", Locale.CHINA.toLanguageTag()));
            return locale;
        } catch (Exception ignored) {
            return Locale.getDefault();
        }
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public HttpClient getNetworkClient() {
        return httpClient;
    }

    public DbAccess getDatabase() {
        return database;
    }

    public DbAccess getDbAccess() {
        return database;
    }

    public ImageLoader getDownloader() {
        return downloader;
    }

    /**
     * This getter and the five aliases below all return the one preference store built when the
     * class loads.
     */
    public KeyValueStore getPrefs() {
        return prefs;
    }

    public KeyValueStore getPreferences() {
        return prefs;
    }

    public KeyValueStore getDefaultStore() {
        return prefs;
    }

    public KeyValueStore getSettings() {
        return prefs;
    }

    public KeyValueStore getBackupStore() {
        return prefs;
    }

    public KeyValueStore getBackupPrefs() {
        return prefs;
    }

    /** The store in the (keyed) database. */
    public KeyValueStore getSecureStore() {
        return dataStore;
    }

    /**
     * getSecurePrefs and getKeyValueStore return the same database-backed store as getSecureStore
     * and getDataStore. That store is null until initDatabase succeeds.
     */
    public KeyValueStore getSecurePrefs() {
        return dataStore;
    }

    public KeyValueStore getKeyValueStore() {
        return dataStore;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    /**
     * Returns the logLevel passed to configure, or 0 before configure runs.
     */
    public int getStatusBarColor() {
        return logLevel;
    }

    public Cache getConfigCache() {
        return cache;
    }

    /**
     * Returns the second memory cache; getConfigCache returns the first.
     */
    public Cache getTaskManager() {
        return secondaryCache;
    }

    /**
     * Sets the storage layout. The base directory is the app's external directory when useExternal
     * is true and the internal files directory otherwise. The res, tmp and cache folders go under
     * the base directory, while the log and db folders always stay under the internal files
     * directory. Calling this again repoints every folder field.
     */
    public AppContext configure(boolean debug, boolean useExternal, boolean enable, int logLevel) {
        this.debugMode = debug;
        this.useExternalStorage = useExternal;
        this.enabled = enable;
        this.logLevel = logLevel;

        File dataDir = ECPBaseApplication.getInstance().getFilesDir();

        if (useExternal) {
            baseDir = FileUtils.getAppExternalDir();
        } else {
            baseDir = dataDir;
        }
        if (!baseDir.exists()) baseDir.mkdirs();

        logDir = new File(dataDir, ".ecplogs");
        if (!logDir.exists()) logDir.mkdirs();

        resDir = new File(baseDir, "res102999");
        if (!resDir.exists()) resDir.mkdirs();

        // The path is joined as a string, so tmp/tmpdatadir168 sits two levels deep under the base
        // directory; mkdirs creates both levels.
        tmpDir = new File(baseDir + File.separator + "tmp/tmpdatadir168");
        if (!tmpDir.exists()) tmpDir.mkdirs();

        dbDir = new File(dataDir, "db");
        if (!dbDir.exists()) dbDir.mkdirs();

        cacheDir = new File(baseDir, "cache");
        if (!cacheDir.exists()) cacheDir.mkdirs();

        return this;
    }

    /**
     * Chooses the database file and key, opens the file through the error-handling proxy and wraps
     * it in the key-value store. With no path given, db/ecpmobile2 is used if it exists and is
     * non-empty: it opens with version 1 and the CipherUtils key, and the password argument is
     * ignored. Otherwise db/.ecpmobile3 opens with version 4. In that case, and for an explicit
     * path, an empty password is replaced by the MD5 of the device model, brand and product
     * strings.
     */
    public AppContext initDatabase(@Nullable String dbPath, String password, boolean secure) {
        try {
            // set when an existing non-empty legacy "ecpmobile2" database is used
            boolean fromV2 = false;
            if (TextUtils.isEmpty(dbPath)) {
                File ef = new File(getDbDir(), "ecpmobile2");
                boolean exist = ef.exists() && ef.length() > 0;
                fromV2 = exist;
                dbPath = exist ? ef.getAbsolutePath() : new File(getDbDir(), ".ecpmobile3").getAbsolutePath();
            } else {
                File ef = new File(dbPath);
                // Only the parent folder is created here; creating the file itself is left to
                // open.
                if (!ef.getParentFile().exists()) {
                    ef.getParentFile().mkdirs();
                }
            }

            if (fromV2) {
                password = CipherUtils.getKey(ECPBaseApplication.getInstance(), StringRes.KEY_NAME);
            } else if (TextUtils.isEmpty(password)) {
                password = CryptoUtils.md5(Build.MODEL + Build.BRAND + Build.PRODUCT);
            }

            database = new DbErrorHandlingProxy();
            if (fromV2) {
                database.open(dbPath, 1, password);
            } else {
                database.open(dbPath, 4, password);
            }
            database.setFlags(3000, secure, true);
            dataStore = new DbKeyValueStore(database);
        } catch (Exception e) {
            Logger.exception("初始化SQLite异常", e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Reads cacheDir directly, so configure must run first. The loader is rebuilt on every call.
     */
    public AppContext initDownloader() {
        downloader = new ImageLoaderImpl();
        downloader.init(cacheDir.getAbsolutePath());
        return this;
    }


    /**
     * Passes the log directory set by configure, so configure must run first.
     */
    public AppContext initLogger(int debugLevel, boolean timeMonitor, boolean logToFile, boolean symbol, long fileSize, String module) {
        Logger.init(debugLevel, timeMonitor, logToFile, logDir.getAbsolutePath(), symbol, fileSize, module);
        return this;
    }

    /**
     * Builds a new client on every call and applies the retry and TLS settings. canReach is called
     * only when a port is given, with the same settings plus the port and host, and any result it
     * returns is not kept.
     */
    public AppContext initHttpClient(String serverCrt, int connTimeS, int readTimeS, int maxTried, Integer port, String host, SecureSession session) {
        httpClient = new HttpClientImpl();
        httpClient.configureRetry(serverCrt, connTimeS, readTimeS, maxTried, true, true, session);
        if (port != null) {
            httpClient.canReach(ECPBaseApplication.getInstance(), port, host, serverCrt, connTimeS, readTimeS, maxTried, true, true, session);
        }
        return this;
    }

    public AppContext setFlags(boolean online, boolean debugFlag) {
        this.online = online;
        this.debugFlag = debugFlag;
        return this;
    }

    public boolean getUseExternalStorage() {
        return useExternalStorage;
    }
}
