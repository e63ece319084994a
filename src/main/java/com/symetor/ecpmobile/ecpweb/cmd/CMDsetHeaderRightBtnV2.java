/*
 * Passes the whole request to ActivityProvider.isAllowed and returns its boolean as the success
 * flag, with an empty message.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

public class CMDsetHeaderRightBtnV2 extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject param, int requestId, String fromClassName) {
        boolean success = ActivityProvider.isAllowed(param);
        return buildResult(success, "");
    }
}
