/*
 * Holds the settings for one cache-enabled request: a base URL, extra key-value pairs, enabled and
 * cacheable flags, a scale factor and a directory. The constructor sets all of them and the
 * getters expose them.
 */
package app.config2;

import java.io.File;
import java.util.Map;

public class CacheOptions {

    String name;
    Map<String, String> extras;
    boolean enabled;

    /**
     * The default of 1 only matters before construction, because the constructor overwrites it
     * with its scale argument.
     */
    float scale = 1;
    boolean cacheable;
    File file;

    public CacheOptions(String baseUrl, Map<String, String> extras, boolean enabled, float scale, boolean cacheable, File cachedDir, String tmpDir) {
        // The base URL is stored in name and returned by getBaseUrl.
        this.name = baseUrl;
        this.extras = extras;
        this.enabled = enabled;
        this.scale = scale;
        this.cacheable = cacheable;
        this.file = cachedDir;
    }

    public File getFile() {
        return file;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public float getScale() {
        return scale;
    }

    public String getBaseUrl() {
        return name;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
