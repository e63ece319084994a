package com.symetor.ecpmobile.ecpweb.cmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.ecpweb.WebPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {

    /** a PNG file of the given size */
    private static String png(int width, int height) throws Exception {
        // The name carries the size, so different sizes get separate files and a repeat of the
        // same size overwrites.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic" + width + "x" + height + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void thumbnailKeepsRatioWhenOnlyWidthIsGiven() throws Exception {
        // Write permission is granted before the page opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebPage page = WebPage.open();
        String target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "thumb.png").getAbsolutePath();
        // Only targetWidth is given. A 40x20 image scaled to width 10 keeps its 2:1 ratio: height
        // = 20 * 10 / 40 = 5. result echoes targetPath.
        JSONObject r = JSON.parseObject(page.prompt("GetThumbnailImage", "{\"imagePath\":\"" + png(40, 20)
                + "\",\"targetPath\":\"" + target + "\",\"targetWidth\":10,\"targetFormat\":\"png\"}"));
        assertEquals(target, r.getString("result"));
        Bitmap thumb = BitmapFactory.decodeFile(target);
        assertEquals(10, thumb.getWidth());
        assertEquals(5, thumb.getHeight());
        // A missing source fails with success false and a fixed message, joined into one string so
        // a single assert covers both.
        r = JSON.parseObject(page.prompt("GetThumbnailImage", "{\"imagePath\":\"/no/such.png\"}"));
        assertEquals("false 源图片文件不存在", r.getBooleanValue("success") + " " + r.getString("result"));
    }

    @Test
    public void localImageComesBackAsBase64() throws Exception {
        String path = png(8, 8);
        String result = JSON.parseObject(WebPage.open().prompt("getLocalImage", "{\"localPath\":\"" + path + "\"}")).getString("result");
        // The Base64 must decode to the file's exact bytes, so the file is sent as stored, not
        // re-encoded.
        assertArrayEquals(Files.readAllBytes(Paths.get(path)), Base64.decode(result, Base64.DEFAULT));
    }

    @Test
    public void headerIconIsLoadedFromLocalFile() throws Exception {
        WebPage page = WebPage.open();
        page.prompt("showHeader", "{}");
        page.prompt("setHeaderRightBtn", "{\"type\":\"icon\",\"iconUrl\":\"file://" + png(30, 20) + "\"}");
        ImageView icon = page.activity().findVisibleWebView().findViewById(R.id.header_right_icon);
        // The icon loads asynchronously. The loop polls up to 500 times at 10 ms, calling
        // page.notifications each round, and stops once a BitmapDrawable is set.
        for (int i = 0; i < 500 && !(icon.getDrawable() instanceof BitmapDrawable); i++) {
            page.notifications();
            Thread.sleep(10);
        }
        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // Only the 3:2 ratio of the 30x20 source and the blue first pixel are checked, since the
        // shown bitmap may be scaled.
        assertTrue(shown.getWidth() + "x" + shown.getHeight(), shown.getWidth() * 2 == shown.getHeight() * 3 && shown.getPixel(0, 0) == Color.BLUE);
    }
}
