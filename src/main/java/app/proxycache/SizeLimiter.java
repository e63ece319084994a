package app.proxycache;

import java.io.File;

/**
 * Cache limit strategy: decides whether a cached file is kept.
 */
public abstract class SizeLimiter {

    protected abstract boolean accept(File file, long totalSize, int totalCount);
}
