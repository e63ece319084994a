/*
 * Takes a photo into the device's media image folder, all on the calling thread. execute finds the
 * folder from the MediaStore external images URI and builds a name from YNT_ and seven random
 * characters. It stores that path in params, registers the command and starts the camera with
 * request code 3. onActivityResult rotates and compresses the saved JPEG before it answers the
 * event.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.files.BitmapUtils;
import app.files.FileUtils;
import app.files.IntentUtils;
import app.files.JsonUtils;
import app.files.RandomUtil;

import java.io.File;

/**<br>
 * 调用照相机进行拍照<br>
 */
public class CMDtakePhoto2 extends BaseCommand {

    private String eventId = null;
    private JSONObject params = null;

    @Override
    public JSONObject execute(JSONObject joData, int webId, String eventId) {
        String path = "";
        try {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String mediaDir = FileUtils.getPathFromUri(ActivityProvider.getActivity(), uri);
            // If no folder can be found, the event is finished as failed, yet execute still
            // returns success.
            if (TextUtils.isEmpty(mediaDir)) {
                finishWithData(eventId, false, "", "");
                return buildResult(true, null);
            }
            File file = new File(mediaDir);
            // If the URI resolves to a file, its parent folder is used. For example, /x/a.jpg
            // gives /x/YNT_ followed by seven random characters and .jpg.
            if (file.isFile()) {
                path = file.getParentFile().getAbsolutePath() + File.separator + "YNT_" + RandomUtil.randomString(7) + ".jpg";
            } else {
                path = mediaDir + File.separator + "YNT_" + RandomUtil.randomString(7) + ".jpg";
            }
        } catch (Exception e) {
            // After an exception, path stays empty and the camera is still launched with it.
            e.printStackTrace();
        }
        joData.put("path", path);
        this.eventId = eventId;
        this.params = joData;
        register(this);
        IntentUtils.startCamera(ActivityProvider.getActivity(), path, 3);
        return buildResult(true, null);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    public boolean checkPermissions() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                String path = JsonUtils.getString(this.params, "path");
                try {
                    // 压缩图片
                    Bitmap bitmap = BitmapUtils.decodeFile(path);
                    int digree = BitmapUtils.getRotationDegree(path);
                    // The image is rotated by the degree read from the file before it is
                    // compressed. The compressed copy overwrites the original at JPEG quality 80.
                    if (digree != 0) {
                        bitmap = BitmapUtils.rotate(bitmap, digree);
                    }
                    if (bitmap != null) {
                        Bitmap compressed = BitmapUtils.compress(bitmap);
                        BitmapUtils.saveBitmapWithQuality(compressed, path, Bitmap.CompressFormat.JPEG, 80);
                        if (!compressed.isRecycled()) {
                            compressed.recycle();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Success is reported with the path even if decoding or saving threw.
                finishWithData(this.eventId, true, path, path);
            } else {
                finishWithData(this.eventId, false, "", "");
            }
            unregister(this);
            return;
        }
    }
}
