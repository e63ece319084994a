/*
 * Reports whether the shell is a release build as an "isRelease" entry, the inverse of the
 * context's debug flag, always with success.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.config.AppContext;

public class CMDgetShellVersionInfo extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String callbackId) {
        JSONObject info = new JSONObject();
        info.put("isRelease", Boolean.valueOf(!AppContext.getInstance().isDebug()));
        return buildResult(true, info.toString());
    }
}
