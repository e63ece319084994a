/*
 * Returns the string form of the web manager's current config, always with success.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

/**
 * 供外部调用知道当前Activity的栈顶webview名字
 */
public class CMDgetTopWebview extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        return buildResult(true, webManager.getConfig().toString());
    }
}
