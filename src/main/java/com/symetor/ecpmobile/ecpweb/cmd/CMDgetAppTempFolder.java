/*
 * Returns the absolute path of the temp directory from AppContext; unlike the app folder command,
 * it adds no trailing separator.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.config.AppContext;

/**
 * [获取可写路径]
 */
public class CMDgetAppTempFolder extends BaseCommand {


    @Override
    public JSONObject execute(JSONObject jsonObject, int id, String eventId) {
        return buildResult(true, AppContext.get().getTempDir().getAbsolutePath());
    }
}
