/*
 * Asks for privacy-policy consent. Tapping the OK button stores the "isPrivact" flag as true and
 * closes the screen, while tapping the policy text opens the policy in a simple web page. The
 * click targets are registered in init, and onViewClick handles them.
 */
package com.symetor.ecpmobile.drs.vc.privact;

import android.view.View;

import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.ecpbase.base.ECPBaseVC;

import app.files.AppUtil;

import webbridge.WebLauncher;

import app.config.AppContext;

public class PrivactActivity extends ECPBaseVC {

    @Override
    protected void findViews() {
        super.findViews();
    }

    @Override
    protected void init() {
        AppUtil.setStatusBarColor(this, getResources().getColor(R.color.color_D98719));

        // Both clicks are registered here in init rather than in setListeners.
        setViewOnClickListener(R.id.bt_ok);
        setViewOnClickListener(R.id.tv_privact_xie);

    }

    @Override
    public void onViewClick(View view, int viewId) {
        switch (viewId){
            case R.id.bt_ok:
                // Records the consent where SplashVC reads it ("isPrivact" true = agreed).
                AppContext.getInstance().getSettings().putJavaBoolean("isPrivact", true);
                finish();
                break;
            case R.id.tv_privact_xie:
                // Opening the policy page does not record consent and leaves this screen open, so
                // the user comes back to it and still has to tap OK.
                WebLauncher.openSimpleWeb(this,"\u9690\u79c1\u653f\u7b56","https://privacy.example/index.html#/privacyItem");
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_privact;
    }

    @Override
    protected boolean useDefaultStatusBarTextColor() {
        return false;
    }
}
