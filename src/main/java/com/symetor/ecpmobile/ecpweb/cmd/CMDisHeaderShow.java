/*
 * Always reports success. The data is the text form of the web manager's checkConfig result for
 * the params.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

public class CMDisHeaderShow extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        return buildResult(true, "" + webManager.checkConfig(params));
    }
}
