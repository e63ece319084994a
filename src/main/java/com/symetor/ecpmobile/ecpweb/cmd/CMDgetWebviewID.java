/*
 * Returns the string form of the config produced by merging the params into the web manager,
 * always with success.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

/**
 *  根据当前窗口在窗口堆栈中的位置，返回webviewID
 */
public class CMDgetWebviewID extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        return buildResult(true, webManager.mergeConfig(params).toString());
    }
}
