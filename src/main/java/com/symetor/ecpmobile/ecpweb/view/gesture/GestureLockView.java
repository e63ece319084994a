/*
 * Draws a 3x3 grid of points, records the order in which a touch passes over them as a string of
 * digits 1 to 9, and reports that string when the finger lifts. onSizeChanged sizes square cells
 * and centres the grid. onTouchEvent grows shape and calls the listener. onDraw colours the points
 * and lines from shape and error. The shape stays drawn after the lift until the next touch down
 * or reset.
 */
package com.symetor.ecpmobile.ecpweb.view.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 3x3 手势密码盘：手指依次经过的点（1-9）连成手势串，抬起时交给监听器
 */
public class GestureLockView extends View {

    public interface OnGestureFinishListener {
        void onShapeEntered(String shape);

        void onStateChanged(boolean connected);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder shape = new StringBuilder();
    private OnGestureFinishListener listener;
    private boolean error;
    private float cellSize, offsetX, offsetY;

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        this.listener = listener;
    }

    /**
     * 以错误颜色显示当前手势，直到 reset
     */
    public void showError() {
        error = true;
        invalidate();
    }

    public void reset() {
        error = false;
        shape.setLength(0);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cells are square and sized from the shorter side, and the grid is centred on the longer
        // side. A 300x400 view gives cells of 100, offsetX 0 and offsetY 50, so point 5 sits at
        // (150, 200).
        cellSize = Math.min(w, h) / 3f;
        offsetX = (w - cellSize * 3) / 2;
        offsetY = (h - cellSize * 3) / 2;
    }

    private float centerX(int index) {
        return offsetX + (index % 3 + 0.5f) * cellSize;
    }

    private float centerY(int index) {
        return offsetY + (index / 3 + 0.5f) * cellSize;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch clears the previous shape and the error colour.
            reset();
        }
        for (int i = 0; i < 9; i++) {
            char point = (char) ('1' + i);
            // A point joins when the touch is within 0.35 of a cell from its centre and the point
            // is not yet in shape, so each digit appears at most once.
            if (Math.hypot(x - centerX(i), y - centerY(i)) < cellSize * 0.35f && shape.indexOf(String.valueOf(point)) < 0) {
                shape.append(point);
                if (shape.length() == 1 && listener != null) {
                    listener.onStateChanged(true);
                }
            }
        }
        // Fires on lift or cancel only if at least one point was hit. The connected flag turns
        // false before the shape is reported.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && shape.length() > 0 && listener != null) {
            listener.onStateChanged(false);
            listener.onShapeEntered(shape.toString());
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 9; i++) {
            boolean selected = shape.indexOf(String.valueOf((char) ('1' + i))) >= 0;
            paint.setColor(!selected ? 0xFFBDBDBD : error ? 0xFFFF4444 : 0xFF1E6FD9);
            canvas.drawCircle(centerX(i), centerY(i), cellSize * (selected ? 0.3f : 0.2f), paint);
        }
        paint.setColor(error ? 0xFFFF4444 : 0xFF1E6FD9);
        for (int i = 1; i < shape.length(); i++) {
            int from = shape.charAt(i - 1) - '1', to = shape.charAt(i) - '1';
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
        }
    }
}
