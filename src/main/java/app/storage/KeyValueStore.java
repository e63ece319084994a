/*
 * Declares a string, int and boolean key-value store with two namespaces: the *2 methods, and the
 * plain default methods that delegate to them, share one, and the Java methods use another. Reads
 * take a default that is returned when the key is absent.
 */
package app.storage;

import android.support.annotation.NonNull;

/**
 * 键值对存储接口
 *
 */
public interface KeyValueStore {
    boolean contains2(@NonNull String name);

    /**
     * Implementations treat the first argument as the namespace, the second as the key and the
     * third as the fallback value.
     */
    String getStringFrom(@NonNull String name, String defValue, String type);

    String getString2(@NonNull String name, String defValue);

    int getInt2(@NonNull String name, int defValue);

    void putInt2(@NonNull String name, int value);

    void putString2(@NonNull String name, String data);

    void putBoolean2(@NonNull String name, boolean value);

    boolean remove2(@NonNull String name);

    /**
     * Clears only the namespace used by the *2 methods.
     */
    boolean clear2();

    String getJavaString(@NonNull String name, String defValue);

    void putJavaString(@NonNull String name, String data);

    boolean getJavaBoolean(@NonNull String name, boolean defValue);

    void putJavaBoolean(@NonNull String name, boolean value);

    boolean getBoolean(@NonNull String name, boolean defValue);

    // The plain forms work on the same "ecpdata" namespace as the *2 forms.
    default String getString(@NonNull String name) {
        // With a null default, an absent key gives null.
        return getString2(name, null);
    }

    default String getString(@NonNull String name, String defValue) {
        return getString2(name, defValue);
    }

    default void putString(@NonNull String name, String data) {
        putString2(name, data);
    }

    default int getInt(@NonNull String name, int defValue) {
        return getInt2(name, defValue);
    }

    default void putInt(@NonNull String name, int value) {
        putInt2(name, value);
    }

    default boolean remove(@NonNull String name) {
        return remove2(name);
    }

    default boolean contains(@NonNull String name) {
        return contains2(name);
    }

    default boolean clear() {
        return clear2();
    }
}
