/*
 * Hands params to bridge.isVisible and reports the boolean it returns as the result, with empty
 * data.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

//通知webview
public class CMDnotifyWebview extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject params, int viewId, String callbackId) {
        return buildResult(bridge.isVisible(params), "");

    }
}
