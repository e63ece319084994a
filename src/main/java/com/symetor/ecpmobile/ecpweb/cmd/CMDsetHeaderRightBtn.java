/*
 * Passes the whole request to ActivityProvider.isLoadable and returns its boolean as the success
 * flag, with an empty message.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

public class CMDsetHeaderRightBtn extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject param, int requestId, String fromClassName) {
        boolean success = ActivityProvider.isLoadable(param);
        return buildResult(success, "");
    }
}
