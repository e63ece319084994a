/*
 * A full-area mask view with a spinner above a text, both centred. The text falls back to a
 * resource string when empty. count and type are only stored here; hosts read and change them.
 */
package com.symetor.ecpmobile.ecpbase.views.loading;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symetor.ecpmobile.drs.R;

/**
 * Loading overlay: a mask with a spinner and an optional text. It keeps a request count and
 * its style, so hosts can count requests up and down.
 */
public class ECPLoadingLayout extends LinearLayout {
    /**
     * Starts at 0, and only setCount changes it.
     */
    private int count;
    private final int type;

    public ECPLoadingLayout(Context context, String text, int type) {
        super(context);
        this.type = type;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Clickable so that touches stop at the mask and do not reach the views beneath it.
        setClickable(true);
        setBackgroundColor(getResources().getColor(R.color.web_loading_mask));
        addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(TextUtils.isEmpty(text) ? context.getString(R.string.web_loading) : text);
        addView(textView);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getType() {
        return type;
    }
}
