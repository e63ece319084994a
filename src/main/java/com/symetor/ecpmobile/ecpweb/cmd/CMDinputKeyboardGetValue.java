/*
 * Reads the current input from the keyboard binder kept as the web view's tag.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import keepalive.WebViewKeyboardBinder;

/**
 * 获取输入键盘的输入结果
 */
public class CMDinputKeyboardGetValue extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        Object tag = webPage.getWebView().getTag();
        // Without a binder tag there is no input to read, and a fixed error message is returned as
        // failure.
        if (tag != null && tag instanceof WebViewKeyboardBinder) {
            String value = ((WebViewKeyboardBinder) tag).getValue();
            // A binder with a null value fails with a different fixed message.
            if (value == null) {
                return buildResult(false, "\u8f93\u5165\u9519\u8bef");
            }
            return buildResult(true, value);
        }
        return buildResult(false, "\u8f93\u5165\u63a7\u4ef6\u9519\u8bef\u6216\u672a\u6253\u5f00\u8f93\u5165\u63a7\u4ef6");
    }
}
