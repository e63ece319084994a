package app.pool;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.e_2;

import app.cache.ResourceCache;

public final class BitmapPoolHolder {

    private final e_2 pool;

    public BitmapPoolHolder(final ResourceCache context,
                            e_2 bitmapPool,
                            DecodeFormat decodeFormat) {
        pool = bitmapPool;
        new Handler(Looper.getMainLooper());
    }

}
