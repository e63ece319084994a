/*
 * Computes a MAC over the data string with SecApiClient.macClient after setting up the client for
 * userName and loading the key for secNodeId, then returns the result bytes as a string. Any
 * exception gives a failed result with its message.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.Manifest;

import cn.symetor.secapiclient.SecApiClient;

import com.alibaba.fastjson.JSONObject;

import app.files.JsonUtils;

public class CMDgenerateMac extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject jsonObject, int id, String eventId) {
        String userName = JsonUtils.getString(jsonObject, "userName");
        String secNodeId = JsonUtils.getString(jsonObject, "secNodeId");
        String key = JsonUtils.getString(jsonObject, "key");
        String data = JsonUtils.getString(jsonObject, "data");
        try {
            SecApiClient.initClient(userName);
            SecApiClient.setKeyInfo(userName, secNodeId, key.getBytes());
            // The data is encoded as UTF-8 before the MAC is computed, so the same text gives the
            // same input bytes on every device.
            byte[] result = SecApiClient.macClient(userName, secNodeId, data.getBytes("utf-8"));
            return buildResult(true, new String(result));
        } catch (Exception e) {
            e.printStackTrace();
            return buildResult(false, e.getMessage());
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }
}
