/*
 * A Glide request listener that, on failure, shows an error resource on either a background view
 * or an image view and then notifies a callback. Its methods return false, so Glide still runs the
 * target's own failure and success handling.
 */
package app.imageloader;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import app.logging.Logger;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 加载失败时显示错误图并回调
 */
public class LoadFallbackListener implements RequestListener<Drawable> {
    private View background;
    private ImageView imageView;
    private String url;
    private int errorRes;
    private ImageCallback callback;

    public LoadFallbackListener(View background, ImageView imageView, String url, int errorRes, ImageCallback callback) {
        this.background = background;
        this.imageView = imageView;
        this.url = url;
        this.errorRes = errorRes;
        this.callback = callback;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        try {
            // background takes precedence over imageView; an errorRes of 0 sets nothing, but the
            // callback still fires.
            if (background != null && errorRes != 0) {
                background.setBackgroundResource(errorRes);
            } else if (imageView != null && errorRes != 0) {
                imageView.setImageResource(errorRes);
            }
            if (callback != null) {
                callback.onFailed(url);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            // Exceptions from the view updates or the callback are printed and logged with the
            // URL, so onLoadFailed still returns normally.
            Logger.exception("url=" + url, e1);
        }

        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
