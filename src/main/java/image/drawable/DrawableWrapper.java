/*
 * Adapts a Drawable to Glide's Resource interface. It stores one non-null drawable and, on each
 * get, returns a fresh copy whenever the drawable can supply one.
 */
package image.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public abstract class DrawableWrapper<T extends Drawable> implements Resource<T>, Initializable {
    protected final T drawable;

    public DrawableWrapper(T drawable) {
        this.drawable = (T) Preconditions.checkNotNull(drawable);
    }

    @Override
    public final T get() {
        // A null constant state means no copy can be made, so callers share the stored instance
        // and any changes they make to it.
        Drawable.ConstantState state = this.drawable.getConstantState();
        if (state == null) {
            return this.drawable;
        }
        return (T) state.newDrawable();
    }
}
