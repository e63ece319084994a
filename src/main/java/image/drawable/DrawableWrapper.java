package image.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.n_2;
import com.bumptech.glide.load.engine.Resource;

import image.util.Checks;

public abstract class DrawableWrapper<T extends Drawable> implements Resource<T>, n_2 {
    protected final T drawable;

    public DrawableWrapper(T drawable) {
        this.drawable = (T) Checks.checkNotNull(drawable);
    }

    @Override
    public final T get() {
        return (T) this.drawable.getConstantState().newDrawable();
    }
}
