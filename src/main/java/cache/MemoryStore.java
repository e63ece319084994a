package cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Process-wide memory store: file contents by path, and strings by key. */
public class MemoryStore {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> strings = new ConcurrentHashMap<>();

    public void write(String path, byte[] data) {
        if (data != null) files.put(path, data);
    }

    public byte[] read(String path) {
        return files.get(path);
    }

    public boolean contains(String path) {
        return files.containsKey(path);
    }

    public void putString(String key, String value) {
        if (value == null) strings.remove(key);
        else strings.put(key, value);
    }

    public String getString(String key, String defValue) {
        String value = strings.get(key);
        return value == null ? defValue : value;
    }
}
