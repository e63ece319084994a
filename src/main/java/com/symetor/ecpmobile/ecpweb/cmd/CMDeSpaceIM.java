package com.symetor.ecpmobile.ecpweb.cmd;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import app.files.JsonUtils;
import app.secure.CryptoUtils;

/**
 * 该功能插件实现eSpace IM沟通
 */
public class CMDeSpaceIM extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {

        try {
            String timestamp = JsonUtils.getString(params, "timestamp");
            String toUser = JsonUtils.getString(params, "toUser");
            String noticeMode = "2";
            String key = JsonUtils.getString(params, "key");
            String str = "eSpace://im?timestamp=" + timestamp + "&toUser=" + toUser + "&noticeMode=" + noticeMode;
            String sign = CryptoUtils.sha256("eSpace://im?" + key + "&timestamp=" + timestamp + "&toUser=" + toUser
                    + "&noticeMode=" + noticeMode);

            String url = str + "&sign=" + sign;

            //唤起eSpace客户端
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            bridge.getActivity().startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as no app handling the link, returns the exception message.
            return buildResult(false, e.getMessage());
        }
        return buildResult(true, "");
    }
}
