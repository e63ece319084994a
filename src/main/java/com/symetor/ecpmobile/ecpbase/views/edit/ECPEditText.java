package com.symetor.ecpmobile.ecpbase.views.edit;

import android.support.v7.widget.AppCompatEditText;

/**
 * Plain EditText subclass with no extra behaviour.
 */
public class ECPEditText extends AppCompatEditText {

    protected ECPEditText() {
        super(null);
    }
}
