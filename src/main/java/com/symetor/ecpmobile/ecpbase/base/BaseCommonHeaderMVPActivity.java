/*
 * MVP counterpart of the common header activity. Its init looks up the header views by id and,
 * when the layout has a left header view, makes tapping that view finish the activity.
 */
package com.symetor.ecpmobile.ecpbase.base;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ecpbase.base.mvp.ECPBaseMVPVC;

import app.resources.TagIds;

import com.symetor.ecpmobile.ecpbase.base.mvp.MvpModel;
import com.symetor.ecpmobile.ecpbase.base.mvp.MvpPresenter;
import com.symetor.ecpmobile.ecpbase.base.mvp.MvpView;

public abstract class BaseCommonHeaderMVPActivity<M extends MvpModel, V extends MvpView, P extends MvpPresenter> extends ECPBaseMVPVC {
    private View backButton;

    @Override
    protected void init() {
        backButton = findViewById(TagIds.tv_left);
        TextView tvRight = findViewById(TagIds.tv_right);
        TextView titleView = findViewById(TagIds.tv_title);
        LinearLayout llRight = findViewById(TagIds.ll_right_container);
        // A layout without the left header view returns null here, and the screen then gets no
        // header back handling.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
