/*
 * Contract for resolving image sources, preparing a cache directory and displaying URLs in image
 * views.
 */
package app.imageloader;

import android.widget.ImageView;

import java.util.Map;

public interface ImageLoader {
    Object resolveSource(String realUrl, Map<String,String> headers);
    void init(String cachePath);
    void display(ImageView view, String url, int placeholderRes);
}
