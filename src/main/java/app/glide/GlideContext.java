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
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.engine.h_2;

import target.ImageViewTargetFactory;
import target.Target;

import java.util.Map;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class GlideContext extends ContextWrapper {
  @VisibleForTesting
  static final f_2<?, ?> DEFAULT_TRANSCODER = new TranscodeRequestBuilder<>();

  private final Handler mainHandler;
  private final Registry registry;
  private final ImageViewTargetFactory imageViewTargetFactory;
  private final com.bumptech.glide.request.f_2 defaultRequestOptions;
  private final Map<Class<?>, f_2<?, ?>> transcoders;
  private final h_2 engine;
  private final int logLevel;

  public GlideContext(Context context, Registry registry,
                      ImageViewTargetFactory imageViewTargetFactory, com.bumptech.glide.request.f_2 defaultRequestOptions,
                      Map<Class<?>, f_2<?, ?>> transcoders, h_2 engine,
                      int logLevel) {
    // Only the application context is kept, so a short-lived context passed in is not retained.
    super(context.getApplicationContext());
    this.registry = registry;
    this.imageViewTargetFactory = imageViewTargetFactory;
    this.defaultRequestOptions = defaultRequestOptions;
    this.transcoders = transcoders;
    this.engine = engine;
    this.logLevel = logLevel;

    // Main-thread work can be posted through this handler from any thread.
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
  public com.bumptech.glide.request.f_2 getDefaultRequestOptions() {
    return defaultRequestOptions;
  }



  @SuppressWarnings("unchecked")
  @NonNull
  public <T> f_2<?, T> getTranscoder(
      Class<T> transcodeClass) {
    // An exact class match wins first.
    f_2<?, T> result =
            (f_2<?, T>) transcoders.get(transcodeClass);
    if (result == null) {
      // Otherwise any key that is a supertype of the class matches. If several match, the last one
      // in the map's iteration order wins.
      for (Map.Entry<Class<?>, f_2<?, ?>> entry : transcoders.entrySet()) {
        if (entry.getKey().isAssignableFrom(transcodeClass)) {
          result = (f_2<?, T>) entry.getValue();
        }
      }
    }

    // This never returns null.
    return result == null ? (f_2<?, T>) DEFAULT_TRANSCODER : result;
  }

  public h_2 getEngine() {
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
