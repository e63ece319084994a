/*
 * Passes the request to ActivityProvider.isSupported, ignores its result and always returns
 * success with a null message.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

public class CMDshowHeader extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject param, int requestId, String fromClassName) {
        ActivityProvider.isSupported(param);
        return buildResult(true, null);
    }
}
