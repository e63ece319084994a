/*
 * Passes the whole request to ActivityProvider.isCached and returns its boolean as the success
 * flag, with an empty message.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

public class CMDsetHeaderLeftBtn extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject param, int requestId, String fromClassName) {
        boolean success = ActivityProvider.isCached(param);
        return buildResult(success, "");
    }
}
