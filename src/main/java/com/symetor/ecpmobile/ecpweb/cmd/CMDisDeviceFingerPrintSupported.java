/*
 * Uses FingerprintHelper's support check for the current activity as the success flag, with empty
 * data.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import fingerprint.FingerprintHelper;

/**
 * 设备是否支持指纹
 */
public class CMDisDeviceFingerPrintSupported extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        return buildResult(FingerprintHelper.isSupported(webManager.getActivity()), "");
    }
}
