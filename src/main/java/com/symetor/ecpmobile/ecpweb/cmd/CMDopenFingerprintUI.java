/*
 * Overlays a fingerprint check view on the web container and reports its outcome to the page
 * through the saved callbackId. onResult removes the overlay and maps success, timeout and other
 * failures to messages. onCancel only reports the cancellation and leaves the view in place.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpweb.view.ECPWebCCBFingerprintChekView;

public class CMDopenFingerprintUI extends BaseCommand implements ECPWebCCBFingerprintChekView.AuthCallback {


    private String callbackId;

    @Override
    public void onResult(boolean result, int rescode, Object resMsg) {
        removeFingerprintView();
        if (result) {
            finish2(callbackId, true, "指纹验证成功");
        } else {
            // rescode 2 is reported as a timeout; every other failure gets the too-many-attempts
            // message.
            finish2(callbackId, false, rescode == 2 ? "指纹验证超时" : "验证错误次数过多，指纹登录功能关闭");
        }
    }

    @Override
    public void onCancel(boolean tip) {
        finish2(callbackId, false, "用户取消");
    }


    @Override
    public JSONObject execute(JSONObject params, int viewId, String callbackId) {
        this.callbackId = callbackId;
        ECPWebCCBFingerprintChekView fingerprintChekView = new ECPWebCCBFingerprintChekView(bridge.getActivity(), false, webView.getWebContainer());
        fingerprintChekView.setCallback(this, "");
        webView.getWebContainer().addView(fingerprintChekView);

        return buildResult(true, "");
    }

    /**
     * Scans the container's children and removes each one that is a fingerprint check view.
     */
    public void removeFingerprintView() {
        RelativeLayout webContainer = webView.getWebContainer();
        for (int i = 0; i < webContainer.getChildCount(); i++) {
            View view = webContainer.getChildAt(i);
            if (view instanceof ECPWebCCBFingerprintChekView) {
                webContainer.removeView(view);
            }
        }
    }

}
