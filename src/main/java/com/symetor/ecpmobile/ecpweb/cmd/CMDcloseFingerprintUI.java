/*
 * Removes the fingerprint check view from the web session's container.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpweb.view.ECPWebCCBFingerprintChekView;

/**
 * 移除指纹校验界面组件
 */
public class CMDcloseFingerprintUI extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject params, int callerId, String callbackId) {

        RelativeLayout webContainer = webSession.getWebContainer();

        final int childCount = webContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = webContainer.getChildAt(i);
            if (view instanceof ECPWebCCBFingerprintChekView) {
                // Only the first matching child is removed. Breaking right away also stops the
                // loop from reading indices that shifted after the removal.
                webContainer.removeViewAt(i);
                break;
            }
        }

        // Success is returned even when no fingerprint view was present.
        return buildResult(true, "");
    }
}
