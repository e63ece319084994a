/*
 * Returns the absolute path of the user root directory from the app context, always with success.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.config.AppContext;

public class CMDgetUserRootDir extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        return buildResult(true, AppContext.getInstance().getUserRootDir().getAbsolutePath());
    }
}
