/*
 * AppCompatEditText subclass that adds no behaviour beyond its protected constructor.
 */
package com.symetor.ecpmobile.ecpbase.views.edit;

import android.support.v7.widget.AppCompatEditText;

/**
 * 输入框的基本实现.
 */
public class ECPSafeEditText extends AppCompatEditText {
    protected ECPSafeEditText() {
        super(null);
    }
}
