/*
 * Reads the image at localPath and returns it Base64-encoded through BitmapUtils. A blank path and
 * a null or blank encoding both give a failed result with no data, so callers cannot tell the two
 * cases apart.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.files.BitmapUtils;
import app.files.JsonUtils;

/**
 * [加载本地图片]
 */
public class CMDgetLocalImage extends BaseCommand {


    @Override
    public JSONObject execute(JSONObject argObj, int callbackId, String eventId) {
        String localPath = JsonUtils.getString(argObj, "localPath");
        if (localPath == null || localPath.trim().length() == 0) {
            return buildResult(false, null);
        }
        String imgBase64 = BitmapUtils.encodeImageToBase64(localPath);
        if (imgBase64 == null || imgBase64.trim().length() == 0) {
            return buildResult(false, null);
        }
        return buildResult(true, imgBase64);
    }

}
