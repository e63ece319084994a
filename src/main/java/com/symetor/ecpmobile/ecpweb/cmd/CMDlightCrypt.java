/*
 * Bridges a web call to the local Light_Crypt routine in either direction. Encode takes a UTF-8
 * string, runs Light_Crypt in mode 1 and returns URL-safe Base64 without line breaks. Decode
 * accepts Base64, runs mode 0 and returns the resulting bytes as UTF-8 text. Any exception becomes
 * a failed result carrying its message.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.util.Base64;

import cn.symetor.secapi.Light_Crypt;

import com.alibaba.fastjson.JSONObject;

import app.files.JsonUtils;

//调用本地的轻量级加解密

//参数
//{
// "encode":true/false
// "localID":本地身份标识,
// "destID":目标身份标识,
// "data":要加/解密的数据,加密时为字符串，解密时为base64
//}

public class CMDlightCrypt extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject params, int viewId, String callbackId) {
        boolean encode = params.getBooleanValue("encode");
        String localID = JsonUtils.getString(params, "localID");
        String destID = JsonUtils.getString(params, "destID");
        String data = JsonUtils.getString(params, "data");
        try {
            if (!encode) {
                byte[] cryptData = null;
                try {
                    // Input is tried as URL-safe Base64 first, which matches what the encode
                    // branch produces. If that throws, the standard alphabet is tried, so text
                    // using '+' and '/' is still accepted.
                    cryptData = Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP);
                    if (cryptData == null) {
                        throw new Exception("11");
                    }
                } catch (Exception e) {
                    cryptData = Base64.decode(data, Base64.NO_WRAP);
                }
                //调用 轻型加解密座件进行加解密
                cryptData = Light_Crypt.cryptData(0, localID, destID, cryptData);
                data = new String(cryptData, "utf-8");
                return buildResult(true, data);
            } else {
                byte[] plainData = data.getBytes("utf-8");
                //调用 轻型加解密座件进行加解密
                byte[] cryptData = Light_Crypt.cryptData(1, localID, destID, plainData);
                data = Base64.encodeToString(cryptData, Base64.URL_SAFE | Base64.NO_WRAP);
                return buildResult(true, data);
            }
        } catch (Exception e) {
            // A null data field, a charset problem or a Light_Crypt error all end here with
            // success false and the exception message as data.
            return buildResult(false, e.getMessage());
        }
    }

}
