package app.glide;

import com.bumptech.glide.f_2;

/**
 * This adds nothing beyond f_2. GlideContext uses it as its fallback transcoder.
 */
public final class TranscodeRequestBuilder<TranscodeType> extends f_2<TranscodeRequestBuilder<TranscodeType>, TranscodeType> {

}
