/*
 * Passes the whole params object to bridge.save and returns its boolean as the result, with empty
 * data.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

public class CMDnotifyAllWebview extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int viewId, String callbackId) {
        return buildResult(bridge.save(params), "");
    }
}
