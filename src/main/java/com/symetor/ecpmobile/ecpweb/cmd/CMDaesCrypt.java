/*
 * Encrypts or decrypts a string with AES through CryptoUtils, using the caller's key or a default
 * resolved from string resources, and returns the text synchronously.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.files.JsonUtils;
import app.resources.StringRes;
import app.secure.CryptoUtils;
import keys.KeyResolver;

public class CMDaesCrypt extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject params, int level, String callbackId) {
        String data = JsonUtils.getString(params, "data");
        String key = JsonUtils.getStringOrDefault(params, "key", KeyResolver.resolve(host.getActivity(), StringRes.defaultKey));
        String encode = JsonUtils.getStringOrDefault(params, "encode", "1");
        // The key must be exactly 16 characters, and any other length fails before a crypto call
        // is made.
        if(key.length() != 16){
            return buildResult(false,"密码长度为16位");
        }
        String decrypted;
        // Only "1", the default, encrypts; any other value decrypts, and the variable holds either
        // result.
        if ("1".equals(encode)){
            decrypted = CryptoUtils.encryptAes(key, data);
        }else{
            decrypted = CryptoUtils.decryptAes(key, data);
        }
        // An empty or null output is treated as failure.
        if (TextUtils.isEmpty(decrypted)) {
            return buildResult(false, "AES加密解密失败");
        }
        return buildResult(true, decrypted);
    }
}
