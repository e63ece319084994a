/*
 * Passes the params to the web manager's isRequired, ignores its answer and always reports success
 * with null data.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

/**
 * 远程透传上送内容
 */
public class CMDinvokeWebviewJs extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        webManager.isRequired(params);
        return buildResult(true, null);
    }
}
