/*
 * Text field with a clear button. It takes its icon from the right compound drawable set in XML,
 * or falls back to a bundled clear_icon, and shows it only while focused with non-empty text.
 * Tapping the icon empties the text and calls an optional listener. The field registers itself as
 * focus listener, watches text changes, keeps text unmasked through ShowTextTransformationMethod,
 * and marks itself not important for accessibility.
 */
package com.symetor.ecpmobile.ecpbase.views.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.symetor.ecpmobile.drs.R;

import app.logging.Logger;

public class ECPSafeClearEditText extends AppCompatEditText implements View.OnFocusChangeListener {

    private OnClearListener clearListener;
    private Drawable clearIcon;
    private boolean showClear = true;

    public ECPSafeClearEditText(Context context, AttributeSet attrs) {
        // Passes the platform editTextStyle attribute so the theme's usual EditText styling still
        // applies.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ECPSafeClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        try {
            Drawable[] compoundDrawables = getCompoundDrawables();
            // Index 2 is the right-hand drawable; if XML supplied one, it becomes the clear icon.
            clearIcon = compoundDrawables[2];

            //如果未定义clear_icon样式，则取第三个开始替换
            if (clearIcon == null) {
                clearIcon = getResources().getDrawable(R.drawable.clear_icon);
            }

            // Bounds must be set here because setCompoundDrawables draws each drawable with its
            // existing bounds.
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

            // Hidden at start; focus and text changes decide visibility later.
            setClearIconVisible(false);
            setOnFocusChangeListener(this);

            setTransformationMethod(new ShowTextTransformationMethod());

            addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text length alone decides here, so a setText on an unfocused field can also
                    // show the icon.
                    setClearIconVisible(s.length() > 0);
                }
            });

            setAccessibilityLiveRegion(ACCESSIBILITY_LIVE_REGION_NONE);

            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } catch (Throwable throwable) {
            // Any failure during setup is only logged, so construction still succeeds with
            // whichever steps ran before it.
            Logger.d("editext eror", throwable);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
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
            // 真正执行的判定范围
            boolean TOUCH_SCOPE = event.getAction() == MotionEvent.ACTION_UP &&
                    event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) &&
                    event.getX() < (getWidth() - getPaddingRight());
            // True on finger lift within the icon's width just inside the right padding.
            if (TOUCH_SCOPE) {
                setText("");
                if (clearListener != null)
                    clearListener.onClear();
            }
        }
        // Base handling still runs, so the tap also places focus and the cursor.
        return super.onTouchEvent(event);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = (visible && showClear) ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                right,
                getCompoundDrawables()[3]);
    }

    public void setClearListener(OnClearListener listener) {
        clearListener = listener;
    }

    public interface OnClearListener {
        public void onClear();
    }

    public void setShow(boolean show) {
        this.showClear = show;
    }
}
