// Stand-in for GSYVideoPlayer, which is not served: the choice of cache manager (the stand-in plays without a cache).
package com.shuyu.gsyvideoplayer.cache;

public class CacheFactory {
    private static Class<?> cacheManager = ProxyCacheManager.class;

    public static void setCacheManager(Class<?> manager) {
        // Stored but never read, so caching is unchanged, unlike GSYVideoPlayer, which uses this
        // class to choose its cache manager.
        cacheManager = manager;
    }
}
