/*
 * Uses the web manager's isShowable answer for the params as the success flag, with empty data.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

/**
 * 隐藏/显示标题栏
 */
public class CMDhideHeader extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        return buildResult(webManager.isShowable(params), "");
    }
}
