/*
 * Saves a Base64 image into the device gallery on a background thread and reports the outcome
 * later through finish2, keyed by the caller's class name. execute only stores the request in
 * fields and returns an immediate success. run decodes the image and re-encodes it as a
 * full-quality JPEG in the download directory. It then hands that file to the gallery and deletes
 * it.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import app.files.BitmapUtils;
import app.files.FileUtils;

import task.BackgroundExecutor;

import app.config.AppContext;

import java.io.File;

public class CMDsavePicToAlbum extends BaseCommand implements Runnable {

    /**
     * Set by execute before the task is queued and read by run, so each instance serves exactly
     * one request.
     */
    private JSONObject params;
    private String callbackId;

    @Override
    public JSONObject execute(JSONObject param, int fromReqId, String fromClassName) {
        this.params = param;
        this.callbackId = fromClassName;

        BackgroundExecutor.getInstance().execute(this);

        return buildResult(true, "");
    }

    @Override
    public String[] getPermissions() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return permissions;
    }

    @Override
    public void run() {
        try {
            String base64 = params.getString("imgData");
            String name = params.getString("name");
            // Keeps only the last path segment, so "../x/pic.png" becomes "pic.png" and the temp
            // file stays inside the download directory.
            if (name != null)
                name = new File(name).getName();
            // Empty names and the bare "." and ".." segments fall back to a random name ending in
            // ".jpg".
            if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name))
                name = FileUtils.randomFileName() + ".jpg";

            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);

            // 先写入临时文件，再保存到相册
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            File tempFile = new File(
                    AppContext.getInstance().getDownloadDir() + File.separator + name);
            // The image is always written as JPEG at quality 100, whatever extension the name
            // carries.
            BitmapUtils.saveBitmapWithQuality(bitmap, tempFile.getAbsolutePath(),
                    Bitmap.CompressFormat.JPEG, 100);

            boolean result = BitmapUtils.saveImageToGallery(ActivityProvider.getActivity(), tempFile);
            // 删除临时文件
            FileUtils.deleteRecursively(tempFile);

            finish2(callbackId, result, "");

        } catch (Exception ex) {
            ex.printStackTrace();
            finish2(callbackId, false, ex.getMessage());
        }
    }
}
