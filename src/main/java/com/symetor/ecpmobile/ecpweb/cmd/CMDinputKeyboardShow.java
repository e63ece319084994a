/*
 * Opens a keyboard bound to a web page input and later sends its value through the callback id
 * stored by execute. execute checks the params and shows the binder with this command as its
 * InputCallback. onInputResult then reads the binder from the web view's tag, reports the value
 * and closes the keyboard.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.files.JsonUtils;

import keepalive.WebViewKeyboardBinder;

import input.InputCallback;

/**
 * 请求打开密码输入键盘
 */
public class CMDinputKeyboardShow extends BaseCommand implements InputCallback {
    @Override
    public void onInputResult() {
        // Uses the callbackId stored by execute. The binder is closed in every branch after the
        // result is sent.
        Object tag = webPage.getWebView().getTag();
        if (tag != null && tag instanceof WebViewKeyboardBinder) {
            String value = ((WebViewKeyboardBinder) tag).getValue();
            if (value == null) {
                sendResult(callbackId, false, "\u8f93\u5165\u9519\u8bef", "\u8f93\u5165\u9519\u8bef");
            } else {
                sendResult(callbackId, true, value, value);
            }
            WebViewKeyboardBinder.close(webPage.getWebView());
            return;
        }
        WebViewKeyboardBinder.close(webPage.getWebView());
        sendCallback(callbackId, false, "\u8f93\u5165\u63a7\u4ef6\u9519\u8bef\u6216\u672a\u6253\u5f00\u8f93\u5165\u63a7\u4ef6");
    }

    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        this.callbackId = eventId;
        String inputId = JsonUtils.getString(params, "inputID");
        boolean encode = JsonUtils.getBoolean(params, "encode");
        String keyLocalId = JsonUtils.getString(params, "keyLocalID");
        String keyDestId = JsonUtils.getString(params, "keyDestID");
        // Failed checks go out through sendResult with a fixed message, while execute itself still
        // returns an empty success.
        if (TextUtils.isEmpty(inputId)) {
            sendResult(this.callbackId, false, "\u7f3a\u5931\u53c2\u6570", "\u7f3a\u5931\u53c2\u6570");
            return buildResult(true, "");
        }
        // With encode set, both key ids are required.
        if (encode && (TextUtils.isEmpty(keyDestId) || TextUtils.isEmpty(keyLocalId))) {
            sendResult(this.callbackId, false, "\u7f3a\u5931\u53c2\u6570", "\u7f3a\u5931\u53c2\u6570");
            return buildResult(true, "");
        }
        // The fourth argument is always false; encode only controls the check above.
        WebViewKeyboardBinder.show(webPage.getWebContainer(), webPage.getWebView(), inputId, false, keyLocalId, keyDestId, this);
        return buildResult(true, "");
    }

    private String callbackId;
}
