/*
 * Scroll view whose height can be capped by a maxHeight layout attribute. The cap is passed on as
 * an at-most limit, so shorter content keeps its own height.
 */
package com.symetor.ecpmobile.ecpbase.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.resources.StyleableIds;

public class MaxHeightScrollView extends ScrollView {

    private int maxHeight = 0;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            @SuppressLint("Recycle") TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableIds.MaxHeightScrollView);
            // getDimension already returns pixels, so the value read here needs no further conversion.
            float _maxHeight = attributes.getDimension(StyleableIds.maxHeight, 0);
            maxHeight = Math.round(_maxHeight);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // A cap of 0, the default when attrs or the attribute is absent, keeps the parent's spec.
        // Otherwise that spec is replaced entirely, so EXACTLY 300 with maxHeight 500 is measured
        // as AT_MOST 500.
        int _heightSpec = (maxHeight > 0) ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightSpec;
        super.onMeasure(widthSpec, _heightSpec);
    }

}
