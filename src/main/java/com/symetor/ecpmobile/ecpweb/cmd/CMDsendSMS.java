/*
 * Sends an SMS with the "tel" number and "content" text through IntentUtils from the current
 * activity, and returns IntentUtils' success flag directly. It declares SEND_SMS as the permission
 * it needs before running.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.Manifest;

import com.alibaba.fastjson.JSONObject;

import app.files.IntentUtils;
import app.files.JsonUtils;

/**
 * 发送短信
 */
public class CMDsendSMS extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject param, int fromReqId, String fromClassName) {
        String number = JsonUtils.getString(param, "tel");
        String text = JsonUtils.getString(param, "content");
        boolean success = IntentUtils.sendSms(ActivityProvider.getActivity(), number, text);
        return buildResult(success, "");
    }

    @Override
    public String[] getPermissions() {
        String[] permissions = new String[]{Manifest.permission.SEND_SMS};
        return permissions;
    }
}
