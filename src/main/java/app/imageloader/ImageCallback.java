package app.imageloader;

import android.graphics.drawable.Drawable;

/**
 * Load result callback; onLoaded may receive a downscaled drawable, not the original.
 */
public interface ImageCallback {
    /**
     * 图片已加载
     * @param url   图片url
     * @param drawable  图片资源
     */
    void onLoaded(String url, Drawable drawable);

    /**
     * 图片加载失败
     * @param url
     */
    void onFailed(String url);
}
