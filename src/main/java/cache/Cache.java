package cache;

/** A key-value cache held in memory. */
public interface Cache {
    Object get(String key);

    void put(String key, Object value);

    void clear();
}
