/*
 * Renders the content string as a square QR code bitmap, saves it as a PNG at the given path or a
 * random one, and returns the path with a base64 copy of the file.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.files.BitmapUtils;
import app.files.FileUtils;
import app.files.JsonUtils;
import app.config.AppContext;

import java.io.File;

public class CMDbarcodeGen extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject params, int level, String callbackId) {
        String content = JsonUtils.getString(params, "content");
        String path = JsonUtils.getString(params, "path");
        // The one size value is used for both width and height, so the code is always square.
        int size = JsonUtils.getIntegerOrDefault(params, "size", 200);
        if (TextUtils.isEmpty(path)) {
            // The default path is a random name with a .png extension in the app's external
            // directory.
            path = AppContext.getInstance().getExternalDir() +
                File.separator + FileUtils.randomFileName() + ".png";
        }
        Bitmap bmp = BitmapUtils.createQrCode(content, size, size);
        if (bmp == null) {
            return buildResult(false, "生成二维码失败");
        }
        // The save is attempted only when the path is inside app storage, and it always uses PNG
        // at quality 100.
        boolean suc = FileUtils.isInAppStorage(path) && BitmapUtils.saveBitmapWithQuality(bmp, path, Bitmap.CompressFormat.PNG, 100);
        if (suc) {
            JSONObject result = new JSONObject();
            result.put("path", path);
            // The base64 text is encoded from the saved file on disk, not from the bitmap in
            // memory.
            result.put("base64", BitmapUtils.encodeImageToBase64(path));
            // The path and base64 object is passed as a JSON string in the message slot of the
            // result.
            return buildResult(true, result.toString());
        } else {
            return buildResult(false, "生成二维码失败");
        }
    }

}
