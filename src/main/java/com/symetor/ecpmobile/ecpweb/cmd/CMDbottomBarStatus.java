/*
 * Deprecated command that ignores its parameters and always returns success with no data.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

@Deprecated
public class CMDbottomBarStatus extends BaseCommand{

    @Override
    public JSONObject execute(JSONObject params, int level, String callbackId) {
        return buildResult(true,null);
    }
}
