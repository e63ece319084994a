/*
 * Loads images into ImageViews through Glide, choosing the source model from the URL's form.
 * display delegates to load, which either posts a bitmap already held in the static memoryCache
 * straight to the view, or posts a LoadTask to the UI thread. LoadTask applies placeholder and
 * error resources, may start an extra background fetch when enablePlaceholder is set, and routes
 * results for a view that carries a non-Request tag through ThumbnailTarget and
 * LoadFallbackListener so that tag can be restored afterwards. Every Glide load calls
 * resolveSource, so its rules decide which URLs become network requests and which become local
 * files.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import task.BackgroundExecutor;
import app.config.AppContext;
import app.files.AppUtil;
import app.logging.Logger;
import app.resources.TagIds;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;

import java.io.File;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片加载实现
 */
public class ImageLoaderImpl implements ImageLoader, RejectedExecutionHandler {
    /** 图片缓存路径 */
    private String cacheDir;
    /** 任务阻塞队列 */
    private BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /** 图片缓存 */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<>(25);

    public ImageLoaderImpl(){
    }

    /**
     * 解析图片来源
     */
    @Override
    public Object resolveSource(String realUrl, Map<String,String> headers){
        // HTTP URLs become EncodedUrl models; when headers are given, each entry is added to
        // LazyHeaders so Glide sends it with the request.
        if(AppUtil.isHttpUrl(realUrl)){
            if(headers != null){
                LazyHeaders.Builder builder = new LazyHeaders.Builder();
                for (String key : headers.keySet()) {
                    builder.addHeader(key, headers.get(key));
                }
                return new EncodedUrl(realUrl, builder.build());
            }
            //处理加密url
            return new EncodedUrl(realUrl);
        } else if (realUrl.startsWith("file://")) {
            realUrl = realUrl.substring(7);
            return new File(realUrl);
        } else if (realUrl.startsWith("shellresource://")) {
            realUrl = realUrl.replace("shellresource://", "");
            realUrl = realUrl.replace("/ecpweb/page/", "");
            return new File(AppContext.getInstance().getResDir().getAbsolutePath() + File.separator + realUrl);
        } else if (realUrl.startsWith("/ecpweb/page/")) {
            realUrl = realUrl.replace("/ecpweb/page/", "");
            return new File(AppContext.getInstance().getResDir().getAbsolutePath() + File.separator + realUrl);
        } else {
            return new File(realUrl);
        }
    }

    /**
     * 初始化图片加载
     * @param cachePath 缓存路径
     */
    @Override
    public void init(String cachePath){
        cacheDir = cachePath;
        File file = new File(cacheDir);
        if(!file.exists()){
            file.mkdirs();
        }
        // At least 2 is used, and 2 is kept if the processor query throws; e.g. 4 cores give a
        // core size of 6 and a maximum of 13.
        int n = 2;
        try {
            n = Runtime.getRuntime().availableProcessors();
            if(n < 2){
                n = 2;
            }
        }catch (Throwable ignored){

        }
        ThreadFactory threadFactory = Executors.defaultThreadFactory();
        // The executor draws from taskQueue and uses this object as its rejection handler.
        new ThreadPoolExecutor(n + 2, n * 3 + 1, 60, TimeUnit.SECONDS, taskQueue, threadFactory, this);
    }

    /**
     * 加载图片
     */
    @Override
    public void display(ImageView view, String url, int placeholderRes) {
        load(view, url, null, placeholderRes, false);
    }

    /**
     * A memoryCache hit, keyed by the raw URL, skips Glide entirely; both branches post to the UI
     * thread because they touch the view.
     */
    public void load(ImageView view, String url, Map<String, String> headers, int placeholderRes, boolean enablePlaceholder){
        if (url != null && memoryCache.get(url) != null && view != null) {
            BackgroundExecutor.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setImageBitmap(memoryCache.get(url));
                }
            });
        } else {
            BackgroundExecutor.getInstance().runOnUiThread(new LoadTask(view, url, headers, placeholderRes, enablePlaceholder, this));
        }
    }

    /**
     * A rejected task is removed from the executor's queue and run on a new dedicated thread
     * rather than dropped; a null task is ignored.
     */
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        if(r == null){
            return;
        }
        executor.remove(r);
        new Thread(r).start();
    }

    /**
     * Holds one load request. target must not be null, because the constructor calls setTag on it
     * to record placeholderRes under TagIds.PLACEHOLDER. run touches the view and starts Glide
     * requests into it, so it is posted to the UI thread.
     */
    public static class LoadTask implements Runnable{
        private ImageView target;
        private String url;
        private Map<String,String> headers;
        private int placeholderRes;
        private boolean enablePlaceholder;
        private ImageLoader loader;

        public LoadTask(ImageView target, String url, Map<String, String> headers, int placeholderRes, boolean enablePlaceholder, ImageLoader loader) {
            this.target = target;
            this.url = url;
            this.headers = headers;
            this.enablePlaceholder = enablePlaceholder;
            this.loader = loader;
            this.placeholderRes = placeholderRes;
            target.setTag(TagIds.PLACEHOLDER, placeholderRes);
        }

        @Override
        public void run() {
            // A null or empty URL shows the placeholder, if one is set (0 means none), and starts
            // no request.
            if (TextUtils.isEmpty(url)) {
                if (placeholderRes != 0) {
                    target.setImageResource(placeholderRes);
                }
                return;
            }
            RequestOptions options = new RequestOptions();
            // With enablePlaceholder set, a blocking fetch at original size (Integer.MIN_VALUE is
            // Glide's Target.SIZE_ORIGINAL) runs on a background executor and posts its drawable
            // to the view; its exceptions are only printed. The main request below still runs, now
            // with full disk caching and no memory cache.
            if (enablePlaceholder) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Drawable drawable = Glide.with(ECPBaseApplication.getInstance())
                                    .load(loader.resolveSource(url, headers))
                                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                    .get();
                            if (drawable != null && target != null) {
                                BackgroundExecutor.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        target.setImageDrawable(drawable);
                                    }
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                options.diskCacheStrategy(DiskCacheStrategy.ALL);
                options.skipMemoryCache(true);
            }

            // The same resource is used while loading and after a failure.
            options.error(placeholderRes);
            options.placeholder(placeholderRes);
            // A non-null tag that is not a Request is moved to ORIGINAL_TAG and the URL is
            // stored under TagIds.URL; onLoaded puts the tag back.
            Object tag = target.getTag();
            if (tag != null && !(tag instanceof Request)) {
                target.setTag(null);
                target.setTag(TagIds.ORIGINAL_TAG, tag);
                target.setTag(TagIds.URL, url);
                ImageCallback imageCallback = new ImageCallback() {
                    @Override
                    public void onLoaded(String url, Drawable drawable) {
                        if (drawable == null) {
                            return;
                        }
                        target.setImageDrawable(drawable);
                        Object colorObj = target.getTag(TagIds.ORIGINAL_TAG);
                        target.setTag(colorObj);
                        target.setTag(TagIds.ORIGINAL_TAG, null);
                    }

                    @Override
                    public void onFailed(String url) {
                        Logger.debug("ECPImageLoaderImpl->loadImageFail url: " + url);
                    }
                };
                // On failure, the listener shows placeholderRes in target and calls onFailed.
                // ThumbnailTarget gets no view, so the image reaches target only through
                // imageCallback.onLoaded.
                Glide.with(ECPBaseApplication.getInstance()).load(loader.resolveSource(url, headers))
                        .apply(options)
                        .listener(new LoadFallbackListener(null, target, url, placeholderRes, imageCallback))
                        .into(new ThumbnailTarget(null, url, imageCallback));
            } else {
                // A view with no tag, or with a Glide Request as its tag, is loaded by Glide
                // directly into the view.
                Glide.with(ECPBaseApplication.getInstance()).load(loader.resolveSource(url, headers))
                        .apply(options)
                        .into(target);
            }

        }
    }

}
