/*
 * Keeps the Glide bitmap pool handed to its constructor in a final field, so the pool is fixed for
 * the holder's lifetime.
 */
package app.pool;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.cache.MemoryCache;

public final class BitmapPoolHolder {

    /**
     * Set once in the constructor; the class has no methods that read or replace it.
     */
    private final BitmapPool pool;

    public BitmapPoolHolder(final MemoryCache context,
                            BitmapPool bitmapPool,
                            DecodeFormat decodeFormat) {
        pool = bitmapPool;
        new Handler(Looper.getMainLooper());
    }

}
