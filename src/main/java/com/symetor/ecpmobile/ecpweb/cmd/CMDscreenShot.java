/*
 * Captures the web content as a Picture, renders it into a bitmap and saves it as a JPEG in the
 * picture directory. It returns both the file path and a Base64 copy of the file. Any failure,
 * including no picture being available, yields a false result with no message.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;

import com.alibaba.fastjson.JSONObject;

import app.files.AppUtil;
import app.files.BitmapUtils;
import app.files.FileUtils;

import app.config.AppContext;

import app.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;

public class CMDscreenShot extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject param, int requestId, String fromClassName) {
        FileOutputStream out = null;
        String path = AppContext.getInstance().getPicDir().getAbsolutePath() +
                File.separator + FileUtils.randomFileName() + ".jpg";
        try {
            Picture picture = WebSession.capturePicture();
            if (picture == null)
                return buildResult(false, null);
            // The bitmap matches the picture size; a zero width or height makes createBitmap
            // throw, which the catch reports as failure.
            Bitmap b = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            picture.draw(new Canvas(b));
            if (b == null)
                return buildResult(false, null);

            out = new FileOutputStream(path);
            b.compress(Bitmap.CompressFormat.JPEG, 80, out);
            // The stream is closed before the file is read back for Base64 encoding; the finally
            // block only matters for early exits.
            out.close();
            b.recycle();

            JSONObject result = new JSONObject();
            result.put("path", path);
            // The Base64 text is read from the saved file, so it reflects the compressed JPEG at
            // quality 80, not the raw bitmap.
            result.put("pic", BitmapUtils.encodeImageToBase64(path));
            return buildResult(true, result.toString());

        } catch (Exception ex) {
            Logger.error("I_screenShot", ex);
            return buildResult(false, null);
        } finally {
            AppUtil.closeQuietly(out);
        }
    }
}
