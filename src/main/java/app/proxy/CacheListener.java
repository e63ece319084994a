/*
 * Callback reporting a URL's cache file and the percentage of it available.
 */
package app.proxy;

import java.io.File;

public interface CacheListener {

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
