/*
 * PasswordTransformationMethod subclass that returns the text unchanged, so the text stays
 * readable.
 */
package com.symetor.ecpmobile.ecpbase.views.edit;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import app.resources.TagIds;

/**
 * 设置密码明文Tag
 */
public class ShowTextTransformationMethod extends PasswordTransformationMethod {
    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        if (view != null) {
            // Tags the view with showText 1 on every transformation request.
            view.setTag(TagIds.showText, 1);
        }
        return source;
    }
}
