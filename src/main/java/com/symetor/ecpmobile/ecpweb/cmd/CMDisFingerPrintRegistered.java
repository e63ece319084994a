/*
 * Uses FingerprintHelper's registration check for the current activity as the success flag, with
 * empty data.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import fingerprint.FingerprintHelper;

/**
 * 是否有注册的指纹
 */
public class CMDisFingerPrintRegistered extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        return buildResult(FingerprintHelper.isRegistered(webManager.getActivity()), "");
    }
}
