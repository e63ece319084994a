/*
 * Returns the string form of the web manager's items, always with success.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

/**
 * 供外部调用知道当前Activity下所有的webview名字
 */
public class CMDgetWebviewList extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        return buildResult(true, webManager.getItems().toString());
    }
}
