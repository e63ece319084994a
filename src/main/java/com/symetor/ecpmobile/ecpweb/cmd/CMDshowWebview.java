/*
 * Passes the request to ActivityProvider.applyConfig and always returns success with a null
 * message.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

public class CMDshowWebview extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject param, int requestId, String fromClassName) {
        ActivityProvider.applyConfig(param);
        return buildResult(true, null);
    }
}
