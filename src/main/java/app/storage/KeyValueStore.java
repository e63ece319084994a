package app.storage;

import android.support.annotation.NonNull;

/**
 * 键值对存储接口
 *
 */
public interface KeyValueStore {
    /**
     * Methods suffixed 2 work in the shared "ecpdata" namespace; the Java methods use a separate
     * "java_data" namespace.
     */
    boolean contains2(@NonNull String name);

    /**
     * The first argument names the namespace, the second the key, and the third is the fallback
     * value.
     */
    String getStringFrom(@NonNull String name, String defValue, String type);

    String getString2(@NonNull String name, String defValue);

    int getInt2(@NonNull String name, int defValue);

    void putInt2(@NonNull String name, int value);

    void putString2(@NonNull String name, String data);

    void putBoolean2(@NonNull String name, boolean value);

    boolean remove2(@NonNull String name);

    boolean clear2();

    String getJavaString(@NonNull String name, String defValue);

    void putJavaString(@NonNull String name, String data);

    boolean getJavaBoolean(@NonNull String name, boolean defValue);

    void putJavaBoolean(@NonNull String name, boolean value);
}
