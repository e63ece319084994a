/*
 * Returns the result of CryptoUtils.hmacSha256Base64 over jsonData, keyed by the network client's
 * session key, or failure with 计算mac失败 when that result is empty.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.config.AppContext;
import app.files.JsonUtils;
import app.secure.CryptoUtils;

public class CMDsafeMacSha256JsonData extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int webId, String eventId) {
        String jsonData = JsonUtils.getString(params, "jsonData");
        String mac = CryptoUtils.hmacSha256Base64(jsonData, AppContext.getInstance().getNetworkClient().getSessionKey());
        if (TextUtils.isEmpty(mac)) {
            return buildResult(false, "计算mac失败");
        }
        return buildResult(true, mac);
    }
}
