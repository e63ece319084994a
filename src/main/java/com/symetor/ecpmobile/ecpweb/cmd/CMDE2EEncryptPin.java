/*
 * Encrypts a PIN end to end through SecApiClient and reports the result asynchronously. execute
 * reads the node id, user name, key, PAN and PIN, and encryptPin makes the client calls in a fixed
 * order. The outcome goes to the caller through finishWithData, while execute itself always
 * returns success.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import cn.symetor.secapiclient.SecApiClient;

import com.alibaba.fastjson.JSONObject;

public class CMDE2EEncryptPin extends BaseCommand {

    /**
     * Initializes the client for the user, installs the key bytes, then encrypts. Any Throwable,
     * including one from a null key or PIN, becomes a null return.
     */
    private String encryptPin(String secNodeId, String userName, String key, String pan, String pin) {
        try {
            SecApiClient.initClient(userName);
            SecApiClient.setE2eKeyInfo(secNodeId, userName, key.getBytes());
            byte[] bytAccData;
            bytAccData = SecApiClient.pinEncryptE2E(secNodeId ,userName, pan, pin.getBytes());
            return new String(bytAccData);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject execute(JSONObject params, int level, String callbackId) {
        String secNodeId = params.getString("secNodeId");
        String userName = params.getString("userName");
        String key = params.getString("key");
        String pan = params.getString("pan");
        String pin = params.getString("pin");
        String pin2 = encryptPin(secNodeId, userName, key, pan, pin);
        // A null result marks failure, and the same error message fills both data slots.
        if (pin2 == null) {
            finishWithData(callbackId, false, "执行异常", "执行异常");
        } else {
            finishWithData(callbackId, true, pin2, pin2);
        }
        return buildResult(true, null);
    }

}
