/*
 * Takes a photo with the system camera, then shrinks the saved JPEG in place. execute stores the
 * request and event id, hands run to a background executor and returns success at once. run works
 * out the target path, writes it back into params, registers the command and launches the camera
 * with request code 3. onActivityResult later reads that same params path, so run must store it
 * before a result arrives. The event is answered through finishWithData.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;

import app.files.AppUtil;
import app.files.BitmapUtils;
import app.files.FileUtils;
import app.files.IntentUtils;
import app.files.JsonUtils;

import task.BackgroundExecutor;

import app.config.AppContext;

import app.logging.Logger;

import java.io.File;

/**<br>
 * 调用照相机进行拍照<br>
 */
public class CMDtakePhoto extends BaseCommand implements Runnable {

    /**
     * The event id and params are kept across execute, run and onActivityResult, because the
     * camera result arrives in a later callback.
     */
    private String eventId = null;
    private JSONObject params = null;

    @Override
    public JSONObject execute(JSONObject joData, int webId, String eventId) {
        this.params = joData;
        this.eventId = eventId;
        BackgroundExecutor.getInstance().execute(this);
        return buildResult(true, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 3) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            String path = JsonUtils.getString(this.params, "path");
            try {
                // 压缩图片
                Bitmap bitmap = BitmapUtils.decodeFile(path);
                int digree = BitmapUtils.getRotationDegree(path);
                if (digree != 0) {
                    bitmap = BitmapUtils.rotate(bitmap, digree);
                }
                // Compression runs only on a decoded bitmap. The compressed copy overwrites the
                // file at JPEG quality 80.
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

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    public void run() {
        try {
            // 替换路径根目录
            String path = JsonUtils.getString(this.params, "path").replaceAll(AppContext.getInstance().getDataDir().getAbsolutePath(), FileUtils.getRootDir().getAbsolutePath());
            if (AppUtil.isEmpty(path)) {
                finishWithMessage(this.eventId, false, "路径为空");
                return;
            }
            File file = new File(path);
            // A name without a dot is treated as a directory: it is created and a generated .jpg
            // name is appended. With a dot, only the parent is created, unless the path already
            // exists as a directory.
            if (file.getName().indexOf(".") < 0) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                path = file.getAbsolutePath() + File.separator + FileUtils.generateFileName() + ".jpg";
            } else {
                File parentDir = file.getParentFile();
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                if (file.isDirectory()) {
                    path = file.getAbsolutePath() + File.separator + FileUtils.generateFileName() + ".jpg";
                }
            }
            this.params.put("path", path);
            register(this);
            IntentUtils.startCamera(ActivityProvider.getActivity(), path, 3);
        } catch (Exception e) {
            Logger.d("拍照失败", e);
            finishWithMessage(this.eventId, false, "拍照失败:" + e.getMessage());
        }
    }

    @Override
    public boolean checkPermissions() {
        return false;
    }
}
