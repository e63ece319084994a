/*
 * Passes the caller's id to the bridge's setMode and reports success with an empty message.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

public class CMDcloseSmallPro extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {

        bridge.setMode(callerId);

        return buildResult(true, "");
    }
}
