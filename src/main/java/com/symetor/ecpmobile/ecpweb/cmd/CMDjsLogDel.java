/*
 * A deprecated command that does nothing and reports success with null data.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

@Deprecated
public class CMDjsLogDel extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        return buildResult(true, null);
    }
}
