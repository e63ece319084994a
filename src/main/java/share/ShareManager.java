/*
 * Lazily creates and caches one instance per handler class behind a global singleton.
 */
package share;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享服务：每个分享类只建一个实例
 */
public class ShareManager {
    private static final ShareManager instance = new ShareManager();
    private final Map<Class<?>, Object> handlers = new HashMap<>();

    public static ShareManager getInstance() {
        return instance;
    }

    /**
     * The method is synchronized, so two threads asking for the same class get a single instance.
     * newInstance needs an accessible no-argument constructor, and its failures propagate to the
     * caller.
     */
    public synchronized <T> T getHandler(Class<T> clazz) throws Exception {
        Object handler = handlers.get(clazz);
        if (handler == null) {
            handler = clazz.newInstance();
            handlers.put(clazz, handler);
        }
        return clazz.cast(handler);
    }
}
