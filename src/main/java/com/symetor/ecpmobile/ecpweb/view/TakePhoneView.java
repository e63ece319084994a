/*
 * Computes a centred crop rectangle from the view size and the ratio, then draws four dim
 * rectangles around it and a white outline on it. The getters expose the same rectangle so a
 * caller can map the picture onto it. They depend on the current size, so they return only zeros
 * before layout.
 */
package com.symetor.ecpmobile.ecpweb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Viewfinder over the camera preview: a centred frame of the given width:height ratio, the rest
 * dimmed. TakePhoneActivity crops the picture to the frame.
 */
public class TakePhoneView extends View {

    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float ratio = 1.6f;

    public TakePhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
    }

    /** Width:height of the frame. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        // Redraws so that the frame follows the new ratio at once.
        invalidate();
    }

    public int getViewWidth() {
        return getWidth();
    }

    public int getDefaultMaxWidth() {
        // The largest frame that fits within 80% of each side. In a 1000x1000 view with ratio 1.6,
        // min(800, 1280) gives width 800 and height 500, so left is 100 and top is 250.
        return (int) Math.min(getWidth() * 0.8f, getHeight() * 0.8f * ratio);
    }

    public int getDefaultMaxHight() {
        return (int) (getDefaultMaxWidth() / ratio);
    }

    public float getCropLeft() {
        return (getWidth() - getDefaultMaxWidth()) / 2f;
    }

    public float getCropTop() {
        return (getHeight() - getDefaultMaxHight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getCropLeft();
        float top = getCropTop();
        float right = left + getDefaultMaxWidth();
        float bottom = top + getDefaultMaxHight();
        canvas.drawRect(0, 0, getWidth(), top, dimPaint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, top, left, bottom, dimPaint);
        canvas.drawRect(right, top, getWidth(), bottom, dimPaint);
        canvas.drawRect(left, top, right, bottom, framePaint);
    }
}
