/*
 * Takes a photo and stamps a watermark on it. execute stores the request and defers to run on a
 * background executor. run picks a target path, defaulting to an ecp folder under the public
 * Pictures directory, stores it in params and launches the camera with request code 4.
 * onActivityResult stamps msg1 and msg2 onto the image and saves it. It uses either the bitmap in
 * the result Intent or the file at the stored path.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSONObject;

import app.files.AppUtil;
import app.files.BitmapUtils;
import app.files.FileUtils;
import app.files.IntentUtils;
import app.files.JsonUtils;
import app.files.RandomUtil;

import task.BackgroundExecutor;

import app.config.AppContext;

import app.logging.Logger;

import java.io.File;

/**<br>
 * 调用照相机进行拍照<br>
 */
public class CMDtakePhoto3 extends BaseCommand implements Runnable {

    private String eventId = null;
    private JSONObject params = null;

    @Override
    public JSONObject execute(JSONObject joData, int webId, String eventId) {
        this.params = joData;
        this.eventId = eventId;
        BackgroundExecutor.getInstance().execute(this);
        return buildResult(true, "");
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
            File file;
            if (AppUtil.isEmpty(path)) {
                // An empty path falls back to the ecp folder. That folder takes the no-dot branch
                // below and gets a seven-character random name.
                file = new File(FileUtils.getExternalPublicDir(Environment.DIRECTORY_PICTURES) + java.io.File.separator + "ecp");
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                file = new File(path);
            }
            if (file.getName().indexOf(".") < 0) {
                // 说明给的是一个目录过来,自动生成文件名
                if (!file.exists()) {
                    file.mkdirs();
                }
                // A directory path gets a RandomUtil name here. An existing directory whose name
                // has a dot gets FileUtils.generateFileName instead.
                path = file.getAbsolutePath() + File.separator + RandomUtil.randomString(7) + ".jpg";
            } else {
                // 说明给的是一个具体的路径过来了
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
            // Code 4 is the value onActivityResult checks; results with other codes are ignored.
            IntentUtils.startCamera(ActivityProvider.getActivity(), path, 4);
        } catch (Exception e) {
            Logger.d("拍照失败", e);
            finishWithMessage(this.eventId, false, "拍照失败:" + e.getMessage());
        }
    }

    @Override
    public boolean checkPermissions() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 4) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            String path = this.params.getString("path");
            if (AppUtil.isEmpty(path)) {
                // data中有图片内容
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                bitmap = BitmapUtils.addWatermark(bitmap, this.params.getString("msg1"), this.params.getString("msg2"), -1, 36.0F);
                String albumPath = FileUtils.getExternalPublicDir(Environment.DIRECTORY_PICTURES) + File.separator + "ecp" + File.separator + RandomUtil.randomString(7) + ".jpg";
                BitmapUtils.saveBitmap(bitmap, albumPath, Bitmap.CompressFormat.JPEG);
                try {
                    Uri uri = Uri.fromFile(new File(albumPath));
                    // The media scanner broadcast lets gallery apps see the new file. If it fails,
                    // the success reply is still sent.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    ActivityProvider.getActivity().sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finishWithData(this.eventId, true, albumPath, albumPath);
            } else {
                // path中请求拍照时生成的临时路径，data中无图片内容
                try {
                    // 按屏幕密度计算文字大小
                    DisplayMetrics display = new DisplayMetrics();
                    ActivityProvider.getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
                    // Text size grows with display density but never drops below 70. For example,
                    // density 1.0 gives 48, which is raised to 70, and density 3.0 gives 144.
                    float textSize = display.density * 48.0F;
                    if (textSize < 70.0F) {
                        textSize = 70.0F;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    // The colour argument differs from the one in the "data" branch. The stamped
                    // image overwrites the original file at the same path.
                    bitmap = BitmapUtils.addWatermark(bitmap, this.params.getString("msg1"), this.params.getString("msg2"), -1996488705, textSize);
                    BitmapUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    finishWithData(this.eventId, true, path, path);
                } catch (Throwable e) {
                    // Any Throwable, including an out-of-memory error from decoding, is reported
                    // as failed but still carries the path.
                    finishWithData(this.eventId, false, path, path);
                }
            }
        } else {
            finishWithData(this.eventId, false, "", "");
        }
        // Unregistering happens after every request-code-4 result, whether it succeeded or not.
        unregister(this);
    }
}
