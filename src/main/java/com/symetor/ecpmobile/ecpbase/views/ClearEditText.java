/*
 * Text field that shows a clear icon in the right compound-drawable slot, empties itself when that
 * icon is tapped, and then calls an optional listener. The icon appears only while the field is
 * focused, its text is non-empty and showClear is true.
 */
package com.symetor.ecpmobile.ecpbase.views;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

public class ClearEditText extends AppCompatEditText
        implements View.OnFocusChangeListener, ActionMode.Callback {

    private Drawable clearIcon;
    private OnClearListener clearListener;
    /**
     * Starts false, so the icon stays hidden until setShow(true). A change only shows at the next
     * setClearIconVisible call.
     */
    private boolean showClear;

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {
            // The hit zone is the icon's width just inside the right padding, checked on finger
            // lift only: with width 400, padding 20 and a 48 px icon, x must satisfy 332 < x <
            // 380.
            boolean tapped = event.getAction() == MotionEvent.ACTION_UP
                    && event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()
                    && event.getX() < getWidth() - getPaddingRight();

            if (tapped) {
                setText("");
                if (clearListener != null) clearListener.onClear();
            }
        }
        // The event still reaches the base class, so normal cursor and focus handling run after a
        // clear.
        return super.onTouchEvent(event);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable x = (visible && showClear) ? clearIcon : null;
        // Only slot 2 is swapped; the other three drawables are kept as they are.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                x,
                getCompoundDrawables()[3]);
    }

    public void setOnClearListener(OnClearListener listener) {
        clearListener = listener;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Every context-menu item is reported as handled without calling super, so the default
        // text actions do not run.
        return true;
    }

    public interface OnClearListener {
        public void onClear();
    }

    public void setShow(boolean show) {
        this.showClear = show;
    }

    protected ClearEditText() {
        super(null);
    }
}
