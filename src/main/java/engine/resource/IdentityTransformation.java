/*
 * A Glide Transformation that returns every resource unchanged, shared as one instance across all
 * types.
 */
package engine.resource;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

import com.bumptech.glide.load.Transformation;

public final class IdentityTransformation<T> implements Transformation<T> {
    /**
     * One instance serves every T because the class holds no state and never inspects the
     * resource; getInstance only casts it.
     */
    private static final Transformation<?> INSTANCE = new IdentityTransformation<>();

    private IdentityTransformation() { }

    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation<T>) INSTANCE;
    }

    /**
     * Returns the input resource itself and ignores the requested width and height.
     */
    @Override public Resource<T> transform(Context context, Resource<T> resource, int outWidth,
                                           int outHeight) {
        return resource;
    }

    /**
     * Adds no bytes to the digest, so it contributes nothing to the cache key.
     */
    @Override public void updateDiskCacheKey(MessageDigest messageDigest) { }
}
