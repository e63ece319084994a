/*
 * Returns the framework version that AppUtil reads for the current activity, always with success.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.files.AppUtil;

/**
 * 获取framework内部的版本号
 */
public class CMDgetfwkversion extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        return buildResult(true, AppUtil.getFrameworkVersion(webManager.getActivity()));
    }
}
