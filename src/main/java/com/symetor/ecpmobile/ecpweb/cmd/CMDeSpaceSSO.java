package com.symetor.ecpmobile.ecpweb.cmd;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import app.files.JsonUtils;
import app.secure.CryptoUtils;

/**
 * eSpace统一认证登录
 */
public class CMDeSpaceSSO extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {
        try {
            String timestamp = JsonUtils.getString(params, "timestamp");
            String token = JsonUtils.getString(params, "token");
            String str = "eSpace://sso?timestamp=" + timestamp + "&token=" + token;
            String key = JsonUtils.getString(params, "key");
            String sign = CryptoUtils.sha256("eSpace://sso?" + key + "&timestamp=" + timestamp + "&token=" + token);

            String url = str + "&sign=" + sign;

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            bridge.getActivity().startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including no app to handle the link, fails with its message.
            return buildResult(false, e.getMessage());
        }
        return buildResult(true, null);
    }
}
