package app.glide;

import com.bumptech.glide.TransitionOptions;

/**
 * This adds nothing beyond TransitionOptions. GlideContext uses it as its fallback transcoder.
 */
public final class TranscodeRequestBuilder<TranscodeType> extends TransitionOptions<TranscodeRequestBuilder<TranscodeType>, TranscodeType> {

}
