/*
 * Implements the key-value store on Android SharedPreferences, using each namespace string as the
 * name of a private preferences file: "ecpdata" for the *2 methods and "java_data" for the Java
 * methods. Every interface method forwards to a namespaced helper, and every write uses commit,
 * which saves synchronously on the calling thread. Values keep their stored types, so reading a
 * key with a different type than it was written makes SharedPreferences throw ClassCastException
 * rather than convert it as the SQLite store does.
 */
package app.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 用SharedPreferences 实现键值对存储
 *
 */
public class PrefsKeyValueStore implements KeyValueStore {
    /**
     * Used only to open preferences files; each call looks the file up again.
     */
    private Context context;

    public PrefsKeyValueStore(Context c) {
        this.context = c;
    }

    @Override
    public boolean remove2(@NonNull String name) {
        return removeIn("ecpdata", name);
    }

    @Override
    public void putInt2(@NonNull String name, int value) {
        putIntIn("ecpdata", name, value);
    }

    @Override
    public String getStringFrom(@NonNull String name, String defValue, String type) {
        // Parameters are namespace, key and fallback; for getString2 this is ("ecpdata", name,
        // defValue).
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(defValue, type);
    }

    @Override
    public void putString2(@NonNull String name, String data) {
        // A null data reaches putString, which SharedPreferences treats as removing the key,
        // unlike the SQLite store, which ignores null.
        putStringIn("ecpdata", name, data);
    }

    @Override
    public int getInt2(@NonNull String name, int defValue) {
        return getIntIn("ecpdata", name, defValue);
    }

    @Override
    public String getJavaString(@NonNull String name, String defValue) {
        return getStringFrom(JAVA_FLAG, name, defValue);
    }

    @Override
    public boolean getJavaBoolean(@NonNull String name, boolean defValue) {
        return getBooleanIn(JAVA_FLAG, name, defValue);
    }

    @Override
    public boolean clear2() {
        return clearNamespace("ecpdata");
    }

    @Override
    public void putJavaString(@NonNull String name, String data) {
        putStringIn(JAVA_FLAG, name, data);
    }

    @Override
    public boolean contains2(@NonNull String name) {
        return containsIn("ecpdata", name);
    }

    @Override
    public void putBoolean2(@NonNull String name, boolean value) {
        putBooleanIn("ecpdata", name, value);
    }

    @Override
    public void putJavaBoolean(@NonNull String name, boolean value) {
        putBooleanIn(JAVA_FLAG, name, value);
    }

    @Override
    public String getString2(@NonNull String name, String defValue) {
        return getStringFrom("ecpdata", name, defValue);
    }

    private static final String JAVA_FLAG = "java_data";

    @Override
    public boolean getBoolean(@NonNull String name, boolean defValue) {
        return getBooleanIn("ecpdata", name, defValue);
    }

    public boolean containsIn(@NonNull String namespace, String key) {
        return context.getSharedPreferences(namespace, Context.MODE_PRIVATE).contains(key);
    }

    public boolean getBooleanIn(@NonNull String namespace, String key, boolean defValue) {
        return context.getSharedPreferences(namespace, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public int getIntIn(@NonNull String namespace, String key, int defaultValue) {
        return context.getSharedPreferences(namespace, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    /**
     * commit writes before returning instead of queuing like apply; the lint check suggesting
     * apply is silenced, and the success flag is dropped.
     */
    @SuppressLint("ApplySharedPref")
    public void putIntIn(@NonNull String namespace, @NonNull String key, int value) {
        context.getSharedPreferences(namespace, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    @SuppressLint("ApplySharedPref")
    public void putStringIn(@NonNull String namespace, @NonNull String key, @NonNull String value) {
        context.getSharedPreferences(namespace, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    @SuppressLint("ApplySharedPref")
    public void putBooleanIn(@NonNull String namespace, @NonNull String key, boolean value) {
        context.getSharedPreferences(namespace, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public boolean removeIn(@NonNull String namespace, String key) {
        // Returns commit's result, so false means the write to the file failed.
        return context.getSharedPreferences(namespace, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    public boolean clearNamespace(@NonNull String namespace) {
        // Removes every key of this one file only; other namespaces are untouched.
        return context.getSharedPreferences(namespace, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
