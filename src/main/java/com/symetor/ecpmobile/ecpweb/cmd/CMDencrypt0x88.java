/*
 * Handles a command that builds a buffer of count bytes, each set to 0x88, and passes it to
 * SecApiClient.pinEncryptClient after setting up the client for userName and loading the key for
 * secNodeId. The encrypted bytes come back as a string in a success result, and any exception
 * becomes a failed result carrying its message.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import cn.symetor.secapiclient.SecApiClient;

import com.alibaba.fastjson.JSONObject;

import app.files.JsonUtils;

import app.logging.Logger;

public class CMDencrypt0x88 extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject jsonObject, int id, String eventId) {
        String userName = JsonUtils.getString(jsonObject, "userName");
        String secNodeId = JsonUtils.getString(jsonObject, "secNodeId");
        String key = JsonUtils.getString(jsonObject, "key");
        int count = JsonUtils.getInteger(jsonObject, "count");
        // The count field sets the buffer length directly, so count 4 gives four bytes of 0x88 and
        // count 0 gives an empty array.
        byte[] data = new byte[count];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) 0x88;
        }
        try {
            // initClient and setKeyInfo run on every call and before the encryption, so each
            // request sets up its own client and key state.
            SecApiClient.initClient(userName);
            SecApiClient.setKeyInfo(userName, secNodeId, key.getBytes());
            byte[] result = SecApiClient.pinEncryptClient(userName, secNodeId, data);
            return buildResult(true, new String(result));
        } catch (Exception e) {
            Logger.error("encrypt0x88", e);
            return buildResult(false, e.getMessage());
        }
    }
}
