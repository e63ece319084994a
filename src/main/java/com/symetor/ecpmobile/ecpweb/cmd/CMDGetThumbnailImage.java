/*
 * Makes a resized copy of an image file as a JPEG, or as a PNG when targetFormat is "png", and
 * reports the saved path. It checks the source, decodes it, and applies any EXIF rotation first.
 * It then scales by the requested width and height, and writes the result only inside app storage.
 * Every exit goes through buildResult.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.files.BitmapUtils;
import app.files.FileUtils;
import app.files.JsonUtils;

import java.io.File;

public class CMDGetThumbnailImage extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject params, int level, String callbackId) {
        String imagePath = JsonUtils.getString(params, "imagePath");
        String targetPath = JsonUtils.getString(params, "targetPath");
        int targetWidth = JsonUtils.getInteger(params, "targetWidth");
        int targetHeight = JsonUtils.getInteger(params, "targetHeight");
        String targetFormat = JsonUtils.getString(params, "targetFormat");
        int quanlity = JsonUtils.getIntegerOrDefault(params, "quanlity", 100);

        //校验:目标文件路径
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // The suffix follows the chosen format and is used only when a default target path is
        // generated.
        String fileSuffix = ".jpeg";
        if ("png".equals(targetFormat)) {
            format = Bitmap.CompressFormat.PNG;
            fileSuffix = ".png";
        }
        if (TextUtils.isEmpty(targetPath)) {
            // The default name is the current millisecond time under a thumbPic folder of the
            // app's external directory. It is built before the source checks, so it exists even on
            // calls that later fail.
            targetPath = FileUtils.getAppExternalDir().getAbsolutePath() + File.separator + "thumbPic" +
                File.separator + System.currentTimeMillis() + fileSuffix;
        }
        if (TextUtils.isEmpty(imagePath)) {
            return buildResult(false, "参数错误");
        }
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            return buildResult(false, "源图片文件不存在");
        }
        // Decoding loads the full-size bitmap, and a null result means the file was not a readable
        // image.
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        if (bmp == null) {
            return buildResult(false, "源图片解析失败");
        }
        //缩放图片
        Matrix matrix = new Matrix();
        // Rotating first means the target sizes apply to the upright image, so width and height
        // here can be swapped from the file's own.
        int degree = BitmapUtils.getExifRotation(imagePath);
        if (degree != 0) {
            matrix.setRotate(degree);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            // 旋转已生效，重置矩阵以免再次旋转
            matrix.reset();
        }
        // 获取图片宽度
        int width = bmp.getWidth();
        // 获取图片高度
        int height = bmp.getHeight();
        // The 1.0f factor forces float division; plain int division would make 200 / 800 zero.
        float scaleWidth = 1.0f*targetWidth / width;
        float scaleHeight = 1.0f*targetHeight / height;
        // If only one target is zero, the other ratio is used for both axes to keep the aspect:
        // 800x600 with targetWidth 200, targetHeight 0 gives 0.25 and 200x150. Two non-zero
        // targets scale each axis on its own and may stretch; two zeros leave the matrix as
        // identity.
        if (scaleWidth == 0 && scaleHeight != 0) {
            matrix.setScale(scaleHeight, scaleHeight);
        } else if (scaleHeight == 0 && scaleWidth != 0){
            matrix.setScale(scaleWidth, scaleWidth);
        } else if(scaleWidth != 0 && scaleHeight != 0){
            matrix.setScale(scaleWidth, scaleHeight);
        }
        Bitmap newbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        //保存缩略图片到目标位置
        if (!FileUtils.isInAppStorage(targetPath) || !BitmapUtils.saveBitmapWithQuality(newbmp, targetPath, format, quanlity)) {
            return buildResult(false, "缩略图保存失败");
        }
        return buildResult(true, targetPath);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
