/*
 * Returns a 36-character identifier built like the new value in the fixed UUID command. It does
 * not append the model when an id is available and stores nothing, so it is worked out again on
 * each call.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import app.files.DeviceEnvironment;

/**
 * [获取唯一的物理识别码]
 */
public class CMDgetDevicePhysicalId extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject jsonObjc, int id, String eventId) {

        String appid = DeviceEnvironment.getDeviceUuid();
        if (appid == null || appid.length() == 0) {
            appid = Build.MODEL;
            appid += "e807f1fcf82d132f9bb018ca6738a19fwqer";
        } else {
            appid = appid.replace(":", "");
        }

        appid = appid.replaceAll(" ", "");

        // Padding is added only when the value is under 36 characters, so a longer id is simply
        // cut to its first 36.
        if (appid.length() < 36) {
            appid += "1eb0ff08ee659e7ca83ec9f3ee20c579qawws";
        }

        return buildResult(true, appid.substring(0, 36));
    }
}
