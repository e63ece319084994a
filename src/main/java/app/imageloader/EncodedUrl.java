/*
 * A Glide URL model whose cache key ignores everything from the first ATCH_BTCH_NO onward, so URLs
 * that differ only after that marker share one cache entry.
 */
package app.imageloader;

import android.text.TextUtils;

import app.secure.CryptoUtils;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;

/**
 * 加密url：缓存键取ATCH_BTCH_NO之前部分的摘要
 */
public class EncodedUrl extends GlideUrl {
    /**
     * @param url 需要加载图片的url
     */
    public EncodedUrl(String url) {
        super(url);
    }

    public EncodedUrl(String url, Headers headers) {
        super(url, headers);
    }

    @Override
    public String getCacheKey() {
        String url = toStringUrl();
        if(!TextUtils.isEmpty(url) && url.contains("ATCH_BTCH_NO")){
            // Example: a/b?x=1&ATCH_BTCH_NO=5 and a/b?x=1&ATCH_BTCH_NO=9 both key on the
            // CryptoUtils.md5 hash of a/b?x=1&.
            url = url.substring(0, url.indexOf("ATCH_BTCH_NO"));
            return CryptoUtils.md5(url);
        }else{
            return super.getCacheKey();
        }
    }
}
