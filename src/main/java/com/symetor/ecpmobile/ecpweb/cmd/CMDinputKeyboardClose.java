/*
 * Closes the keyboard bound to the page's web view through WebViewKeyboardBinder and reports an
 * empty success.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import keepalive.WebViewKeyboardBinder;

/**
 * 密码输入完成(或者取消)，关闭键盘
 */
public class CMDinputKeyboardClose extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        WebViewKeyboardBinder.close(webPage.getWebView());
        return buildResult(true, "");
    }
}
