/*
 * Returns a JSON string with type fixed to Android, the release version, and the brand and model
 * joined by a slash, such as Brand/Model.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;

/**
 * [获取设备操作系统版本等信息]
 */
public class CMDgetDeviceOS extends BaseCommand {


    @Override
    public JSONObject execute(JSONObject argObj, int callbackId, String eventId) {
        JSONObject obj = new JSONObject();
        obj.put("type", "Android");
        obj.put("version", Build.VERSION.RELEASE + "");
        obj.put("device", Build.BRAND + "/" + Build.MODEL);

        return buildResult(true, obj.toString());
    }

}
