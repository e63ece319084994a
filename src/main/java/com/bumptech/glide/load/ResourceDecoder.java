/*
 * Contract for decoders that first report, through handles, whether a source can be decoded under
 * given options, then decode it into a resource that may be null.
 */
package com.bumptech.glide.load;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

import options.DecodeOptions;

public interface ResourceDecoder<T, Z> {
    boolean handles(T source, DecodeOptions options) throws IOException;

    @Nullable
    Resource<Z> decode(T source, int width, int height, DecodeOptions options) throws IOException;
}
