package com.symetor.ecpmobile.ecpweb.cmd;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import app.files.JsonUtils;
import app.secure.CryptoUtils;

/**
 * 通过eSPaceid 拨打电话
 */
public class CMDeSpaceTel extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {

        try {
            String timestamp = JsonUtils.getString(params, "timestamp");
            String callmode = JsonUtils.getString(params, "callmode");
            String key = JsonUtils.getString(params, "key");
            String callnum = JsonUtils.getString(params, "callnum");
            String url = "eSpace://tel?timestamp=" + timestamp + "&callmode=" + callmode + "&callnum=" + callnum + "&noticeMode=2";

            String sign = CryptoUtils.sha256("eSpace://tel?" + key + "&timestamp=" + timestamp + "&callmode=" + callmode
                    + "&callnum=" + callnum + "&noticeMode=2");

            String weiUrl = url + "&sign=" + sign;

            //唤起eSpace客户端
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(weiUrl));
            bridge.getActivity().startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            // Errors, such as no app for the link, return the exception message and no call is
            // started.
            return buildResult(false, e.getMessage());
        }
        return buildResult(true, null);
    }
}
