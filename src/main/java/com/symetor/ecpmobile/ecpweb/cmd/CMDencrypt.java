/*
 * Encrypts data with SecApiClient for the given user and security node. It returns the result
 * bytes as a String, or the exception message on failure.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import cn.symetor.secapiclient.SecApiClient;

import com.alibaba.fastjson.JSONObject;

import app.files.JsonUtils;

/**
 * 使用 SecApiClient 加密
 */
public class CMDencrypt extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {
        String userName = JsonUtils.getString(params, "userName");
        String secNodeId = JsonUtils.getString(params, "secNodeId");
        String key = JsonUtils.getString(params, "key");
        String data = JsonUtils.getString(params, "data");
        try {
            // Every call initialises the client and resets its key before encrypting. key and data
            // are converted with the platform default charset, and a null in either throws into
            // the catch below.
            SecApiClient.initClient(userName);
            SecApiClient.setKeyInfo(userName, secNodeId, key.getBytes());
            byte[] bytes = SecApiClient.pinEncryptClient(userName, secNodeId, data.getBytes());
            return buildResult(true, new String(bytes));
        } catch (Exception e) {
            e.printStackTrace();
            return buildResult(false, e.getMessage());
        }
    }

}
