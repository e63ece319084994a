/*
 * Decrypts a base64 payload with the network client's session key through
 * CryptoUtils.decryptBase64Cbc. It first screens the payload's characters, and reports failure
 * when the screen rejects it or decryption returns nothing.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.config.AppContext;
import app.files.JsonUtils;
import app.secure.CryptoUtils;

public class CMDsafeDecodeJsonData extends BaseCommand {
    /**
     * Accepts letters, digits and + / = _ -, covering both the standard and the URL-safe
     * alphabets, without checking length or padding. For example, "ab_-" passes, "a b" fails on
     * the space, and null or empty input fails.
     */
    private boolean isBase64(String jsonData) {

        if (TextUtils.isEmpty(jsonData)) {
            return false;
        }
        char[] ch = jsonData.toCharArray();
        for (char c : ch) {
            if (c >= 'a' && c <= 'z') {
                continue;
            }
            if (c >= 'A' && c <= 'Z') {
                continue;
            }
            if (c >= '0' && c <= '9') {
                continue;
            }
            if (c == '+' || c == '/' || c == '=' || c == '_' || c == '-') {
                continue;
            }
            return false;
        }
        return true;
    }

    @Override
    public JSONObject execute(JSONObject params, int webId, String eventId) {

        String jsonData = JsonUtils.getString(params, "jsonData");

        if (!isBase64(jsonData)) {
            return buildResult(false, "解密失败,非base64字符");
        }
        String decrypt = CryptoUtils.decryptBase64Cbc(jsonData, AppContext.getInstance().getNetworkClient().getSessionKey());
        if (TextUtils.isEmpty(decrypt)) {
            return buildResult(false, "解密失败");
        }
        return buildResult(true, decrypt);
    }
}
