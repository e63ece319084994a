package app.proxycache;

import java.io.File;

/**
 * Cache limit strategy which limit cache size until certain size was reached.
 *
 */
public class MaxSizeLimiter extends SizeLimiter {

    private final long maxSize;

    /**
     * Zero or negative sizes are rejected so that some files are always allowed.
     */
    public MaxSizeLimiter(long maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size must be positive number!");
        }
        this.maxSize = maxSize;
    }

    /**
     * A file is kept while the running total, including this file, stays within maxSize; the count
     * does not matter.
     */
    @Override protected boolean accept(File file, long totalSize, int totalCount) {
        return totalSize <= maxSize;
    }
}
