/*
 * Passes the request to ActivityProvider.parseStatus and returns the resulting integer as text,
 * e.g. "1", always flagged as success.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

public class CMDshowLoading extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject param, int fromReqId, String fromClassName) {
        int isShow = ActivityProvider.parseStatus(param);
        return buildResult(true, String.valueOf(isShow));
    }
}
