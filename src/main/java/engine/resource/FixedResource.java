/*
 * Wraps an already built, non-null object as a Glide Resource, so it can pass through Glide's
 * pipeline without being pooled or recycled.
 */
package engine.resource;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class FixedResource<T> implements Resource<T> {

    protected final T value;

    public FixedResource(T value) {
        // A null value is rejected here, so get and getResourceClass never see null.
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    public Class<T> getResourceClass() {
        // Reports the value's runtime class, which may be a subclass of T.
        return (Class<T>) value.getClass();
    }

    @Override
    public final T get() {
        return value;
    }

    @Override
    public final int getSize() {
        // The size is a constant 1, whatever the value holds.
        return 1;
    }

    /**
     * There is nothing to release, and the value is left as it was.
     */
    @Override
    public void recycle() {

    }
}
