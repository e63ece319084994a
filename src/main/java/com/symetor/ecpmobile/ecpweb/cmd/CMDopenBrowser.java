/*
 * Reads url from params and reports whether IntentUtils.openBrowser could open it from the
 * bridge's activity.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.files.IntentUtils;
import app.files.JsonUtils;

// 打开浏览器并跳转到指定url
public class CMDopenBrowser extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject params, int viewId, String callbackId) {
        String url = JsonUtils.getString(params, "url");

        return buildResult(IntentUtils.openBrowser(bridge.getActivity(), url), "");
    }
}
