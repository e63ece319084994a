/*
 * Reports whether a command class exists in this package for a given function name.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.files.JsonUtils;

/**
 * 根据方法名判断本地是否提供相关方法
 * 如果提供返回true
 * 如果没有提供返回false
 */
public class CMDhasFunc extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        String funcName = JsonUtils.getString(params, "funcName");
        // A missing or empty name fails with a message instead of a lookup.
        if (TextUtils.isEmpty(funcName)) {
            return buildResult(false, "funcName is null");
        }
        try {
            // For funcName "hideLoading" this loads
            // com.symetor.ecpmobile.ecpweb.cmd.CMDhideLoading. Names are case-sensitive, and any
            // load failure, which is logged here, gives false.
            Class.forName(getClass().getPackage().getName() + ".CMD" + funcName);
            return buildResult(true, "true");
        } catch (Exception e) {
            e.printStackTrace();
            return buildResult(false, "false");
        }
    }
}
