/*
 * Exits the whole application through IntentUtils.exitApp and then reports success to the caller.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.files.IntentUtils;

/**
 * 关闭应用
 */
public class CMDexit extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject jsonObject, int id, String eventId) {
        IntentUtils.exitApp();
        return buildResult(true, null);
    }
}
