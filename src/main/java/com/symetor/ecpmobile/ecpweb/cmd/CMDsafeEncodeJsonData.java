/*
 * Produces a MAC and an encrypted form of jsonData and returns both as a JSON string with mac and
 * encode fields. SecApiClient is first initialised for userName and given the secNodeId and key
 * that macClient then uses. Encryption uses the network client's session key. Any exception
 * becomes a failure carrying its message.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.text.TextUtils;

import cn.symetor.secapiclient.SecApiClient;

import com.alibaba.fastjson.JSONObject;

import app.config.AppContext;
import app.files.JsonUtils;
import app.secure.CryptoUtils;

public class CMDsafeEncodeJsonData extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int webId, String eventId) {

        String userName = JsonUtils.getString(params, "userName");
        String sn = JsonUtils.getString(params, "secNodeId");
        String key = JsonUtils.getString(params, "key");
        String jsonData = JsonUtils.getString(params, "jsonData");
        try {

            SecApiClient.initClient(userName);
            SecApiClient.setKeyInfo(userName, sn, key.getBytes());

            byte[] mac = SecApiClient.macClient(userName, sn, jsonData.getBytes("utf-8"));
            // The MAC bytes become a String in the platform default charset, as the key bytes
            // above also do.
            String sMac = new String(mac);
            String encrypt = CryptoUtils.encryptJsonData(jsonData, AppContext.getInstance().getNetworkClient().getSessionKey());
            if (TextUtils.isEmpty(encrypt)) {
                return buildResult(false, "计算报文加密失败");
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mac", sMac);
            jsonObject.put("encode", encrypt);
            return buildResult(true, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return buildResult(false, e.getMessage());
        }

    }
}
