/*
 * Returns the version name that AppUtil reads for the host activity, always marked as success,
 * even when the value is null.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.files.AppUtil;

/**
 * [获取应用版本号]
 */
public class CMDgetLocalVersion extends BaseCommand {


    @Override
    public JSONObject execute(JSONObject argObj, int callbackId, String eventId) {
        String versionName = AppUtil.getVersionName(host.getActivity());
        return buildResult(true, versionName);
    }
}
