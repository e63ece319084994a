/*
 * Deprecated command that ignores its input and always returns success with a null message.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

@Deprecated
public class CMDshellSecure extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject param, int requestId, String fromClassName) {
        return buildResult(true, null);
    }
}
