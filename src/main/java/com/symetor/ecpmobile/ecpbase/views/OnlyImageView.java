/*
 * Draws one bitmap through a matrix built from a shared scale and top-left offset, supporting
 * fit-to-view display, one-finger panning and two-finger pinch zoom. setImageBitmap selects fit
 * mode. onTouchEvent turns gestures into a mode plus either clamped drag deltas or a new scale,
 * then invalidates. onDraw dispatches on the mode to a draw method that rebuilds the matrix and
 * writes the resulting offsets and drawn size back for the next gesture. The view size cached in
 * onLayout has to be known before the fit and clamp arithmetic gives sensible results.
 */
package com.symetor.ecpmobile.ecpbase.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class OnlyImageView extends AppCompatImageView {
    /**
     * These select onDraw's path. Any other value, including the initial 0, redraws with the
     * current matrix.
     */
    private static final int MODE_FIT = 1;
    private static final int MODE_ZOOM_IN = 2;
    private static final int MODE_ZOOM_OUT = 3;
    private static final int MODE_DRAG = 4;

    private Bitmap bitmap;
    private Matrix matrix = new Matrix();

    private float scale;
    /**
     * Top-left corner of the drawn image in view coordinates; each draw method writes its final
     * value back here.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Fit scale: it is the zoom floor, and four times it is the ceiling.
     */
    private float minScale;

    private float lastX;
    private float lastY;
    /**
     * Clamped pan delta from the latest move, added to the offsets in drawDragged.
     */
    private float dragX;
    private float dragY;

    /**
     * Drawn image size, used to clamp pans and to choose centring in drawScaled.
     */
    private float imageWidth;
    private float imageHeight;
    //缩放的比例
    private float baseScale = 1.0f;

    private int mode;
    private int viewWidth;
    private int viewHeight;

    /**
     * Finger spacing at the last applied zoom step; it is not updated while zoom sits at a limit.
     */
    private double lastDistance;
    /**
     * New spacing over old spacing for that step, e.g. 330 / 300 = 1.1.
     */
    private float blendFactor;

    private float midX;
    private float midY;

    private GestureDetector gestureDetector;

    /**
     * 计算两指按下时的中点
     * <p>Function: computeMidpoint</p>
     *
     * @param event 动作事件
     */
    private void computeMidpoint(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        midX = (x0 + x1) / 2;
        midY = (y0 + y1) / 2;
    }

    /**
     * 计算两指之间的距离
     * <p>Function: computeSpacing</p>
     *
     * @param event 动作事件
     */
    private double computeSpacing(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    /**
     * 拖拽图片
     * <p>Function: drawDragged</p>
     *
     * @param canvas canvas
     */
    private void drawDragged(Canvas canvas) {
        matrix.reset();
        float dx = offsetX + dragX;
        float dy = offsetY + dragY;
        matrix.postScale(scale, scale);
        matrix.postTranslate(dx, dy);
        offsetX = dx;
        offsetY = dy;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    /**
     * 双指缩放
     * <p>Function: drawScaled</p>
     *
     * @param canvas canvas
     */
    private void drawScaled(Canvas canvas) {
        if (bitmap == null) {
            return;
        }

        matrix.reset();
        matrix.postScale(scale, scale);
        // imageWidth and imageHeight keep the previous size until the end of this method, so the
        // centring checks below use that older size.
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;

        float dx;
        //适应宽度
        if (imageWidth < viewWidth) {
            dx = (viewWidth - w) / 2;
        } else {
            // Zooms about midX so the point under the fingers stays put (when scale was not
            // clamped): offsetX -200, midX 500 and factor 1.2 give -340. That point was 700 px
            // from the old left edge and is now 840 px from the new one, so it is still at 500.
            dx = offsetX * blendFactor + midX * (1 - blendFactor);
            // Clamps so no gap appears at either side: viewWidth 1000, w 1500 and dx -600 give dx
            // -500.
            if (dx > 0) {
                dx = 0;
            } else if (viewWidth - dx > w) {
                dx = viewWidth - w;
            }
        }

        float dy;
        //适应高度
        if (imageHeight < viewHeight) {
            dy = (viewHeight - h) / 2;
        } else {
            dy = offsetY * blendFactor + midY * (1 - blendFactor);
            if (dy > 0) {
                dy = 0;
            } else if (viewHeight - dy > h) {
                dy = viewHeight - h;
            }
        }

        matrix.postTranslate(dx, dy);
        offsetX = dx;
        offsetY = dy;
        imageWidth = w;
        imageHeight = h;
        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * 适应屏幕
     * <p>Function: drawFitBitmap</p>
     *
     * @param canvas canvas
     */
    public void drawFitBitmap(Canvas canvas) {
        if (bitmap != null) {
            matrix.reset();

            int iw = bitmap.getWidth();
            int ih = bitmap.getHeight();

            //图片宽高 小于 屏幕宽高 需要放大一下
            if (iw < viewWidth && ih < viewHeight) {
                float sx = viewWidth / (float) iw;
                float sy = viewHeight / (float) ih;
                float s = (sx < sy) ? sx : sy;
                s = s * baseScale;
                matrix.setScale(s, s);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                iw = bitmap.getWidth();
                ih = bitmap.getHeight();
                matrix.reset();
            }

            float dx;
            float dy;

            //图片宽高 小于等于 屏幕宽高 将图片移到中心
            if (iw <= viewWidth && ih <= viewHeight) {
                dx = (viewWidth - bitmap.getWidth()) / 2.0f;
                dy = (viewHeight - bitmap.getHeight()) / 2.0f;
                matrix.postTranslate(dx, dy);
                offsetX = dx;
                offsetY = dy;
                scale = 1.0f;
                minScale = 1.0f;

                imageWidth = iw;
                imageHeight = ih;
            } else if (iw - viewWidth > ih - viewHeight) {
                //图片宽高 大于 屏幕宽高 高与屏幕的距离小 适应宽屏缩放
                scale = viewWidth / (iw * 1.0f);
                // Width overflows more, so width is fitted: view 1000x2000 and bitmap 3000x2500
                // give scale 1/3 and dy (2000 - 833.3) / 2 = 583.3.
                matrix.postScale(scale, scale);
                dy = (viewHeight - (ih * scale)) / 2;
                matrix.postTranslate(0, dy);
                offsetX = 0;
                offsetY = dy;
                minScale = scale;
                imageWidth = iw * minScale;
                imageHeight = ih * minScale;
            } else {
                //图片宽高 大于 屏幕宽高 高与屏幕的距离大 适应高屏缩放
                scale = viewHeight / (ih * 1.0f);
                matrix.postScale(scale, scale);
                dx = (viewWidth - (iw * scale)) / 2;
                matrix.postTranslate(dx, 0);
                offsetX = dx;
                offsetY = 0;
                minScale = scale;
                imageWidth = iw * minScale;
                imageHeight = ih * minScale;
            }
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, matrix, null);
            }
        }
    }

    protected OnlyImageView() {
        super(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // MODE_FIT stays set until a touch changes it, so each redraw before then recomputes the
        // fit.
        switch (mode) {
            case MODE_FIT:
                drawFitBitmap(canvas);
                break;
            case MODE_ZOOM_IN:
            case MODE_ZOOM_OUT:
                drawScaled(canvas);
                break;
            case MODE_DRAG:
                drawDragged(canvas);
                break;
            default:
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, matrix, null);
                }
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // These stay 0 until the first layout, and the fit and clamp code reads them.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x;
        float y;
        // While zoomed past the fit scale the parent may not intercept, so pans reach this view.
        getParent().requestDisallowInterceptTouchEvent(minScale != scale);
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // Records the starting spacing once the second finger lands; it is the base
                    // for the first zoom ratio.
                    lastDistance = computeSpacing(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                if (event.getPointerCount() == 1) {
                    x = event.getX();
                    y = event.getY();
                    // -1 means no position is stored, so the first move after a lift gives zero
                    // delta rather than a jump.
                    if (lastX == -1 && lastY == -1) {
                        lastX = x;
                        lastY = y;
                    }
                    mode = MODE_DRAG;
                    dragX = x - lastX;
                    dragY = y - lastY;
                    // A pan that would pull an edge inside the view is dropped whole: offsetX -10
                    // with dragX 30 gives 20 > 0, so dragX becomes 0.
                    if (offsetX + dragX > 0) {
                        dragX = 0;
                    } else if (viewWidth - (offsetX + dragX) > imageWidth) {
                        dragX = 0;
                    }

                    if (offsetY + dragY > 0) {
                        dragY = 0;
                    } else if (viewHeight - (offsetY + dragY) > imageHeight) {
                        dragY = 0;
                    }
                    invalidate();
                    lastX = x;
                    lastY = y;
                } else if (event.getPointerCount() == 2) {
                    computeMidpoint(event);
                    double distance = computeSpacing(event);
                    mode = (distance > lastDistance) ? MODE_ZOOM_IN : MODE_ZOOM_OUT;
                    // Scaling runs only when not already at the limit in that direction, and equal
                    // spacing counts as zoom-out. Scale is clamped to the range minScale to 4 ×
                    // minScale, e.g. 0.5 to 2.0.
                    if ((mode == MODE_ZOOM_IN && scale < minScale * 4)
                            || (mode == MODE_ZOOM_OUT && scale > minScale)) {
                        blendFactor = (float) (distance / lastDistance);
                        scale *= blendFactor;
                        if (scale > minScale * 4) {
                            scale = minScale * 4;
                        } else if (scale < minScale) {
                            scale = minScale;
                        }
                        invalidate();
                        lastDistance = distance;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the lifting finger, so this is two fingers becoming
                // one. Clearing the last position stops the remaining finger from jumping.
                if (event.getPointerCount() == 2) {
                    lastX = -1;
                    lastY = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                lastX = -1;
                lastY = -1;
                break;
            default:
                break;
        }
        // Consuming every event keeps the whole gesture coming to this view.
        return true;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // MODE_FIT makes the next onDraw derive scale and offsets from the new bitmap.
        matrix.reset();
        mode = MODE_FIT;
        invalidate();
    }
}
