/*
 * Uses the web manager's hasMode answer for the result id as the success flag, with empty data.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

/**
 * 隐藏标题栏左侧按钮
 */
public class CMDhideHeaderLeftBtn extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        return buildResult(webManager.hasMode(resultId), "");
    }
}
