/*
 * Base activity for screens with a common header. In init it looks up the header views by id and,
 * when the layout has a left header view, makes tapping that view finish the activity.
 * setHeaderTitle lets subclasses change the title text.
 */
package com.symetor.ecpmobile.ecpbase.base;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.TagIds;

public abstract class BaseCommonHeaderActivity extends ECPBaseVC {
    private View backButton;
    private TextView titleView;

    @Override
    protected void init() {
        // Each lookup returns null when the layout has no such header view, hence the null checks
        // below.
        backButton = findViewById(TagIds.tv_left);
        TextView tvRight = findViewById(TagIds.tv_right);
        titleView = findViewById(TagIds.tv_title);
        LinearLayout llRight = findViewById(TagIds.ll_right_container);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void setHeaderTitle(String title) {
        // An empty or null title, or a layout with no title view, leaves the current text
        // unchanged.
        if (TextUtils.isEmpty(title) || titleView == null) {
            return;
        }
        titleView.setText(title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
