/*
 * A TextView subclass whose four setters each load a drawable resource by id from the view's
 * context and show it on one side of the text, at the drawable's own intrinsic size.
 */
package com.symetor.ecpmobile.ecpbase.views.textview;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class ECPTextView extends TextView {

    /**
     * Each setter passes null for the other three sides, so it replaces all four compound
     * drawables at once; for example, calling setLeftDrawable and then setTopDrawable leaves only
     * the top drawable showing.
     */
    public void setBottomDrawable(int id) {
        Drawable drawable = getContext().getDrawable(id);
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
    }

    public void setLeftDrawable(int id){
        Drawable drawable = getContext().getDrawable(id);
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setRightDrawable(int id){
        Drawable drawable = getContext().getDrawable(id);
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setTopDrawable(int id){
        Drawable drawable = getContext().getDrawable(id);
        setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    protected ECPTextView() {
        super(null);
    }
}
