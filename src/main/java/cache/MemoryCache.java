package cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryCache implements Cache {
    private final Map<String, Object> map = new ConcurrentHashMap<>();

    @Override
    public Object get(String key) {
        return map.get(key);
    }

    @Override
    public void put(String key, Object value) {
        if (value == null) map.remove(key);
        else map.put(key, value);
    }

    @Override
    public void clear() {
        map.clear();
    }
}
