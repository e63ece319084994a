/*
 * A Glide target that hands the loaded drawable to an ImageCallback and, when a view is given,
 * also sets it as that view's background. A BitmapDrawable larger than 1024*1024*8 = 8,388,608
 * pixels is first drawn into an ARGB_8888 bitmap and scaled to a tenth on each side on a
 * background thread. Only that smaller drawable is delivered, through the callback on the UI
 * thread, and the view is then left untouched.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.logging.Logger;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import task.BackgroundExecutor;

/**
 * 加载目标：过大的图片缩小后再回调
 */
public class ThumbnailTarget extends SimpleTarget<Drawable> implements Runnable {
    private View view;
    private String url;
    private ImageCallback callback;

    public ThumbnailTarget(View view, String url, ImageCallback callback) {
        this.view = view;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onResourceReady(final Drawable drawable, Transition<? super Drawable> glideAnimation) {
        try {
            if (drawable instanceof BitmapDrawable) {
                // Example: 4000x3000 is 12,000,000 pixels, over the limit, and is delivered at
                // 400x300; 2000x2000 is 4,000,000 and passes through unchanged.
                if(drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth() > 1024 * 1024 * 8){
                    //大图处理
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            int height = drawable.getIntrinsicHeight();
                            int width = drawable.getIntrinsicWidth();
                            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            drawable.setBounds(0, 0, width, height);
                            drawable.draw(canvas);
                            Matrix matrix = new Matrix();
                            matrix.postScale(0.1f, 0.1f);
                            Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                            final Drawable newDrawable = new BitmapDrawable(resizeBitmap);
                            BackgroundExecutor.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onLoaded(url, newDrawable);
                                    }
                                }
                            });
                        }
                    });
                    // Returning here skips the direct path, so for large images the callback fires
                    // later and asynchronously, never with the full-size drawable.
                    return;
                }
            }

            if (view != null) {
                view.setBackground(drawable);
            }
            if (callback != null) {
                callback.onLoaded(url, drawable);
            }
        } catch (Exception e) {
            // The try covers only work on the calling thread; exceptions are logged with the URL
            // and not rethrown.
            Logger.exception("url=" + url, e);
        }

    }

    @Override
    public void run() {

    }
}
