/*
 * Plain WebView subclass that adds only the two-argument constructor used by layout inflation, so
 * it can be declared in XML.
 */
package com.symetor.ecpmobile.ecpweb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of ECPSimpleWebActivity's layout.
 */
public class ECPWebviewProxy extends WebView {
    public ECPWebviewProxy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
