/*
 * Bundles what an image-loading request needs behind an application-level Context: the component
 * Registry, an ImageView target factory, default RequestOptions, per-class transition options, the
 * Engine and a log level. All of these are fixed at construction and afterwards only read through
 * getters. getTranscoder resolves transition options for a resource class and falls back to one
 * shared TranscodeRequestBuilder when no entry applies.
 */
package app.glide;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.widget.ImageView;

import com.bumptech.glide.Registry;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.Engine;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTargetFactory;
import com.bumptech.glide.request.target.Target;

import java.util.Map;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class GlideContext extends ContextWrapper {
  @VisibleForTesting
  static final TransitionOptions<?, ?> DEFAULT_TRANSCODER = new TranscodeRequestBuilder<>();

  private final Handler mainHandler;
  private final Registry registry;
  private final ImageViewTargetFactory imageViewTargetFactory;
  private final RequestOptions defaultRequestOptions;
  private final Map<Class<?>, TransitionOptions<?, ?>> transcoders;
  private final Engine engine;
  private final int logLevel;

  public GlideContext(Context context, Registry registry,
                      ImageViewTargetFactory imageViewTargetFactory, RequestOptions defaultRequestOptions,
                      Map<Class<?>, TransitionOptions<?, ?>> transcoders, Engine engine,
                      int logLevel) {
    // Wraps the application context, not the context passed in, so the caller's own context is not
    // kept.
    super(context.getApplicationContext());
    this.registry = registry;
    this.imageViewTargetFactory = imageViewTargetFactory;
    this.defaultRequestOptions = defaultRequestOptions;
    this.transcoders = transcoders;
    this.engine = engine;
    this.logLevel = logLevel;

    // This handler is bound to the main looper, so work posted through getMainHandler runs on the
    // UI thread no matter which thread built this object.
    mainHandler = new Handler(Looper.getMainLooper());
  }

  /**
   * Build a new Target for the given ImageView and class.
   *
   * @param view      The View to create a Target for.
   * @param clazz The type of resource that will be transcoded from the loaded data.
   * @param <X>         The type of resource that will be transcoded from the loaded data.
   */
  @SuppressWarnings("unchecked")
  public <X> Target<X> buildImageViewTarget(ImageView view,
                                            Class<X> clazz) {
    return imageViewTargetFactory.buildTarget(view, clazz);
  }

  /**
   * Returns the default request options.
   */
  public RequestOptions getDefaultRequestOptions() {
    return defaultRequestOptions;
  }



  @SuppressWarnings("unchecked")
  @NonNull
  public <T> TransitionOptions<?, T> getTranscoder(
      Class<T> transcodeClass) {
    // The exact-class lookup runs first. If it misses, every entry is scanned and any key that is
    // a supertype of transcodeClass is accepted, with the last match in the map's iteration order
    // winning. For example, with keys Object and Drawable and a BitmapDrawable request, whichever
    // of the two keys is iterated later is used.
    TransitionOptions<?, T> result =
            (TransitionOptions<?, T>) transcoders.get(transcodeClass);
    if (result == null) {
      for (Map.Entry<Class<?>, TransitionOptions<?, ?>> entry : transcoders.entrySet()) {
        if (entry.getKey().isAssignableFrom(transcodeClass)) {
          result = (TransitionOptions<?, T>) entry.getValue();
        }
      }
    }

    // Never returns null: when neither an exact nor an assignable entry exists, the shared
    // DEFAULT_TRANSCODER is cast to the requested type.
    return result == null ? (TransitionOptions<?, T>) DEFAULT_TRANSCODER : result;
  }

  public Engine getEngine() {
    return engine;
  }

  public int getLogLevel() {
    return logLevel;
  }

  public Handler getMainHandler() {
    return mainHandler;
  }

  public Registry getRegistry() {
    return registry;
  }
}
