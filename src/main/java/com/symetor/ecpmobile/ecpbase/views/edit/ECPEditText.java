/*
 * Plain AppCompatEditText subclass whose public constructors pass their arguments straight to the
 * base class without adding behaviour.
 */
package com.symetor.ecpmobile.ecpbase.views.edit;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class ECPEditText extends AppCompatEditText {

    protected ECPEditText() {
        super(null);
    }

    public ECPEditText(Context context) {
        super(context);
    }

    public ECPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ECPEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
