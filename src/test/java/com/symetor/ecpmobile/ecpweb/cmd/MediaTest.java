/*
 * Runs the page's camera, album, barcode, audio and screenshot commands under Robolectric with the
 * Devices stubs installed, checking what reaches the page. Each test sends a command with prompt.
 * It then either answers the started activity directly with receiveResult, or uses screen to build
 * the app's own capture screen, tap its buttons and pass its result back. notified reads the
 * outcome: it requires exactly one pending notification and cuts its JSON argument out of the
 * script call. Files land in a media folder under the external files directory; jpeg writes test
 * images of a set size and size measures them without decoding pixels.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.ecpbase.bean.PhotoVideoEntity;
import com.symetor.ecpmobile.ecpbase.vc.PhotoVideoSelectorActivity;
import com.symetor.ecpmobile.ecpweb.WebPage;
import com.symetor.ecpmobile.ecpweb.vc.Devices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WebPage page;
    private File dir;

    @Before
    public void open() {
        Devices.install();
        page = WebPage.open();
        // Created here because the commands and the jpeg helper write into it; tests pass its path
        // to the page.
        dir = new File(app.getExternalFilesDir(null), "media");
        dir.mkdirs();
    }

    /** The one notification since the last call, as {success, result}. */
    private JSONObject notified() {
        List<String> js = page.notifications();
        assertEquals(js.toString(), 1, js.size());
        // The JSON is cut from the first ",{" up to the last ')'. For an entry ending in
        // ,{"success":true}) this yields {"success":true}.
        return JSON.parseObject(js.get(0).substring(js.get(0).indexOf(",{") + 1, js.get(0).lastIndexOf(')')));
    }

    private ShadowActivity.IntentForResult started() {
        // Pending notifications are cleared first, so notified after the screen returns sees only
        // the command's answer.
        page.notifications();
        ShadowActivity.IntentForResult started = shadowOf(page.activity()).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    /** Runs the started screen of the app: its preview comes up, the given views are tapped, its result goes back. */
    private Activity screen(ShadowActivity.IntentForResult started, int... clicks) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(cls, started.intent).setup().get();
        Devices.surfaces(screen);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));   // laid out for the preview size
        for (int id : clicks) {
            // Each tap is followed by WebPage.settle, so its work finishes before the next tap.
            screen.findViewById(id).performClick();
            WebPage.settle();
        }
        // The listed taps must end the screen; one left open fails here rather than returning an
        // empty result.
        assertTrue(screen.isFinishing());
        // The screen's result code and intent are delivered to the page's activity against the
        // original intent.
        shadowOf(page.activity()).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    private static void jpeg(File file, int width, int height) throws Exception {
        // Parent folders are created first. The pixels are left as createBitmap makes them, since
        // only the size is checked later.
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static BitmapFactory.Options size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled, and decodeFile returns null, so the options
        // carry the answer. A missing or unreadable file leaves them at -1.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o;
    }

    @Test
    public void takePhotoKeepsTheCameraPictureCompressedAndCancelAnswersFalse() throws Exception {
        // takePhoto hands the path to the camera. The test writes the picture there itself before
        // answering RESULT_OK with no data intent.
        page.prompt("takePhoto", "{\"path\":\"" + dir + "/a.jpg\"}");
        ShadowActivity.IntentForResult camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Request code 3; takePhoto3 below expects 4.
        assertEquals(3, camera.requestCode);
        jpeg(new File(dir, "a.jpg"), 3000, 2000);                 // what the camera app writes
        shadowOf(page.activity()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        JSONObject r = notified();
        assertEquals(dir + "/a.jpg", r.getString("result"));
        // A 3000x2000 shot comes back 1280 wide, so the file is scaled down in place under the
        // path that was passed in.
        assertEquals(1280, size(r.getString("result")).outWidth);

        page.prompt("takePhoto", "{\"path\":\"" + dir + "/b.jpg\"}");
        shadowOf(page.activity()).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        // Cancelling still notifies the page, with success false.
        assertEquals(false, notified().getBooleanValue("success"));
    }

    @Test
    public void takePhotoAvatarSavesTheShotAndReturnsItsPath() throws Exception {
        // takePhotoAvatar opens the app's own camera screen; one tap on the capture button takes
        // and saves the shot.
        page.prompt("takePhotoAvatar", "{\"path\":\"" + dir + "/avatar.jpg\"}");
        screen(started(), R.id.CAPTURE_BUTTON);
        JSONObject r = notified();
        assertEquals(dir + "/avatar.jpg", r.getString("result"));
        BitmapFactory.Options o = size(r.getString("result"));
        assertTrue(o.outWidth > 0 && o.outHeight > o.outWidth);  // turned upright for the back camera
    }

    @Test
    public void takePhoto4CropsToTheAskedRatio() throws Exception {
        // ratio 1.5 asks for a 3:2 crop; noteMsg is the hint shown on the screen.
        page.prompt("takePhoto4", "{\"path\":\"" + dir + "/card.jpg\",\"ratio\":1.5,\"noteMsg\":\"放入框内\"}");
        screen(started(), R.id.take_phone_shutter);
        JSONObject r = notified();
        BitmapFactory.Options o = size(r.getString("result"));
        // Orientation is ignored: the long side over the short side must be 1.5 within 0.05.
        assertEquals(1.5, (double) Math.max(o.outWidth, o.outHeight) / Math.min(o.outWidth, o.outHeight), 0.05);
    }

    @Test
    public void takePicsReturnsEveryConfirmedShotAtTheAskedWidth() throws Exception {
        // width 600 caps the pictures. Two take-and-confirm rounds and then back give two paths,
        // so back returns what was confirmed instead of cancelling.
        page.prompt("takePics", "{\"path\":\"" + dir + "\",\"eventId\":\"pics\",\"width\":600}");
        screen(started(), R.id.takePhotoButton, R.id.confirmButton, R.id.takePhotoButton, R.id.confirmButton, R.id.cameraBackButton);
        JSONObject r = notified();
        JSONArray paths = JSON.parseArray(r.getString("result"));
        assertEquals(2, paths.size());
        // Only the first picture is measured; its longer side is 600, whichever way it faces.
        assertEquals(600, Math.max(size(paths.getString(0)).outWidth, size(paths.getString(0)).outHeight));
    }

    @Test
    public void savePicToAlbumPutsThePictureInPictures() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The JPEG is sent as plain Base64 without a data-URL prefix. name becomes the file name
        // in the public Pictures directory.
        page.prompt("savePicToAlbum", "{\"imgData\":\"" + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP) + "\",\"name\":\"x.jpg\"}");
        assertEquals(true, notified().getBooleanValue("success"));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "x.jpg");
        // Width 40 matches the 40x30 picture that was sent.
        assertEquals(40, size(saved.getPath()).outWidth);
    }

    @Test
    public void browsePhotoAlbumListsTheMediaStorePhotosAndReturnsTheChosenOnesUpright() throws Exception {
        // Three files: a photo tagged as rotated 90 degrees, a square photo a minute newer, and an
        // .mp4 the picker must leave out.
        File photo = new File(dir, "p.jpg"), newer = new File(dir, "q.jpg"), video = new File(dir, "v.mp4");
        jpeg(photo, 40, 30);
        android.media.ExifInterface exif = new android.media.ExifInterface(photo.getPath());
        exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(android.media.ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        jpeg(newer, 20, 20);
        jpeg(video, 1, 1);
        // The 60 s gap fixes the order the taps below assume: newer at adapter position 0, photo
        // at position 1.
        newer.setLastModified(photo.lastModified() + 60000);
        // Each file goes into the stubbed media store that the picker queries.
        Devices.Media.scan(photo);
        Devices.Media.scan(newer);
        Devices.Media.scan(video);
        // maxNum 1 with multipleSelect means the second tap is refused.
        page.prompt("browsePhotoAlbum", "{\"multipleSelect\":true,\"maxNum\":1}");
        ShadowActivity.IntentForResult started = started();
        // The intent is resolved through the package manager to prove it targets the picker; the
        // picker is then built by hand from a copy of it.
        assertEquals(PhotoVideoSelectorActivity.class.getName(), app.getPackageManager().resolveActivity(started.intent, 0).activityInfo.name);
        Activity picker = Robolectric.buildActivity(PhotoVideoSelectorActivity.class, new Intent(started.intent)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.widget.RecyclerView list = picker.findViewById(R.id.rv_media);
        assertEquals(2, list.getAdapter().getItemCount());          // the photos, not the video
        for (int position : new int[]{1, 0}) {                      // the older one, then the newer one: one too many
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(410);                                      // the list takes no second tap within 400 ms
        }
        // The refusal is a toast with a fixed text, and the first pick stays selected.
        assertEquals("最多只能选择1个", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // tv_right confirms the selection and finishes the picker with its result.
        picker.findViewById(R.id.tv_right).performClick();
        shadowOf(page.activity()).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("[\"" + photo + "\"]", notified().getString("result"));
        // The chosen 40x30 photo now measures 30 wide: it was turned upright in place from its
        // EXIF tag before its path was returned.
        assertEquals(30, size(photo.getPath()).outWidth);

        page.prompt("browsePhotoAlbum", "{}");
        shadowOf(page.activity()).receiveResult(started().intent, Activity.RESULT_CANCELED, null);   // back on the picker
        assertEquals(false, notified().getBooleanValue("success"));
    }

    @Test
    public void barcodeGenWritesAQrCodeThatReadsBack() throws Exception {
        // result is itself a JSON string holding the written path; size 300 makes the bitmap 300
        // pixels wide.
        String r = page.prompt("barcodeGen", "{\"content\":\"hello 二维码\",\"path\":\"" + dir + "/qr.png\",\"size\":300}");
        JSONObject result = JSON.parseObject(JSON.parseObject(r).getString("result"));
        Bitmap qr = BitmapFactory.decodeFile(result.getString("path"));
        assertEquals(300, qr.getWidth());
        int[] pixels = new int[300 * 300];
        qr.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        // ZXing decodes the pixels back. Matching text, including the non-ASCII characters, shows
        // the content survives encoding exactly.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)))).getText();
        assertEquals("hello 二维码", text);
    }

    @Test
    public void barcodeScanHandsTheScanBackAndCancelAnswersFalse() {
        page.prompt("barcodeScan", "{}");
        ShadowActivity.IntentForResult scanner = started();
        // The scanner is ZXing's capture activity with request code 200; its SCAN_RESULT extra
        // reaches the page unchanged.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scanner.intent.getComponent().getClassName());
        assertEquals(200, scanner.requestCode);
        shadowOf(page.activity()).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "6901234567892"));
        assertEquals("6901234567892", notified().getString("result"));

        page.prompt("barcodeScan", "{}");
        shadowOf(page.activity()).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        assertEquals(false, notified().getBooleanValue("success"));
    }

    @Test
    public void playAudioPlaysAFileThatAudioStatusReportsAndControlAudioPauses() throws Exception {
        File song = new File(dir, "song.wav");
        jpeg(song, 1, 1);
        // ShadowMediaPlayer is told the file lasts 10000 ms, which sets when playback ends; the
        // file's bytes do not matter.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        assertTrue(page.prompt("playAudio", "{\"eventId\":\"end\",\"filepath\":\"" + song + "\"}").contains("\"success\":true"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        JSONObject status = JSON.parseObject(JSON.parseObject(page.prompt("audioStatus", "{}")).getString("result"));
        assertEquals(song.getPath(), status.getString("path"));
        // After 3 s of looper time audioStatus reports time 3, so time is in whole seconds.
        assertEquals(3, status.getIntValue("time"));
        assertEquals("play", status.getString("status"));
        page.prompt("controlAudio", "{\"action\":\"pause\"}");
        status = JSON.parseObject(JSON.parseObject(page.prompt("audioStatus", "{}")).getString("result"));
        // A paused player is reported with status stop.
        assertEquals("stop", status.getString("status"));
        page.prompt("controlAudio", "{\"action\":\"resume\"}");
        // After 3 s before the pause and 8 s after the resume, 11 s of playback passes the 10 s
        // length. Completion then notifies the eventId end with success true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(page.notified("end").getBooleanValue("success"));   // the page hears the end
        // A missing file fails in the synchronous reply.
        assertTrue(page.prompt("playAudio", "{\"filepath\":\"" + dir + "/none.wav\"}").contains("\"success\":false"));
    }

    @Test
    public void videoRecordEndsInAFileWhoseNameReachesThePage() throws Exception {
        page.prompt("videoRecord", "{\"Folder\":\"" + dir + "\",\"recordOnlyOne\":true,\"TimeLimitSec\":30,\"text\":\"请朗读\"}");
        ShadowActivity.IntentForResult recorder = started();
        // The time limit reaches the recorder as an int extra.
        assertEquals(30, recorder.intent.getIntExtra("TimeLimitSec", 0));
        // Two taps on the record button start and stop one recording, after which the screen
        // finishes on its own because of recordOnlyOne.
        screen(recorder, R.id.RECORD_BUTTON, R.id.RECORD_BUTTON);
        JSONArray files = JSON.parseArray(notified().getString("result"));
        assertEquals(1, files.size());
        // The one file lies inside Folder and is not empty.
        assertTrue(files.getString(0), files.getString(0).startsWith(dir + "/") && new File(files.getString(0)).length() > 0);
    }

    @Test
    public void videoRecordLandspaceReturnsEveryClipOnBack() throws Exception {
        // text is a JSON array of steps held as a string. It is escaped twice: once for the Java
        // literal and once inside the outer JSON.
        page.prompt("videoRecordLandspace", "{\"Folder\":\"" + dir + "\",\"TimeLimitSec\":30,\"text\":\"[{\\\"id\\\":1,\\\"title\\\":\\\"第一步\\\",\\\"content\\\":\\\"读\\\"}]\"}");
        ShadowActivity.IntentForResult recorder = started();
        assertEquals(30, recorder.intent.getIntExtra("TimeLimitSec", 0));
        // Four record taps make two start/stop pairs. exit returns both clips, each as an object
        // with path and fileSize.
        screen(recorder, R.id.recordButton, R.id.recordButton, R.id.recordButton, R.id.recordButton, R.id.exitButton);
        JSONArray clips = JSON.parseArray(notified().getString("result"));
        assertEquals(2, clips.size());
        assertTrue(clips.getJSONObject(1).getLongValue("fileSize") > 0);
        assertTrue(new File(clips.getJSONObject(1).getString("path")).exists());
    }

    @Test
    public void takePhoto3MarksThePictureAndReturnsItsPath() throws Exception {
        // msg1 and msg2 are the texts drawn onto the picture as marks.
        page.prompt("takePhoto3", "{\"path\":\"" + dir + "/w.jpg\",\"msg1\":\"张三\",\"msg2\":\"2026-01-02 10:00\"}");
        ShadowActivity.IntentForResult camera = started();
        assertEquals(4, camera.requestCode);
        File photo = new File(dir, "w.jpg");
        jpeg(photo, 800, 600);
        // The length before the result is kept so the rewrite can be detected.
        long taken = photo.length();
        shadowOf(page.activity()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(photo.getPath(), notified().getString("result"));
        assertEquals(800, size(photo.getPath()).outWidth);      // rewritten with the marks (the test canvas draws no glyphs to check)
        assertTrue(photo.length() != taken);
    }

    @Test
    public void cameraPreviewTurnsThePictureUpright() throws Exception {
        File photo = new File(dir, "c.jpg");
        // cameraPreview answers success at once; the path arrives later through the notification.
        assertTrue(page.prompt("cameraPreview", "{\"path\":\"" + photo + "\"}").contains("\"success\":true"));
        ShadowActivity.IntentForResult camera = started();
        jpeg(photo, 40, 30);
        android.media.ExifInterface exif = new android.media.ExifInterface(photo.getPath());
        exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(android.media.ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(page.activity()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(photo.getPath(), notified().getString("result"));
        // The 40x30 file tagged ROTATE_90 is 30 wide afterwards, so its pixels were turned and
        // written back.
        assertEquals(30, size(photo.getPath()).outWidth);
    }

    @Test
    public void browseVideoAlbumReturnsTheChosenVideos() {
        page.prompt("browseVideoAlbum", "{}");
        ShadowActivity.IntentForResult picker = started();
        // browseVideoAlbum starts the shared picker with select_type 1.
        assertEquals(1, picker.intent.getIntExtra("select_type", 0));
        PhotoVideoEntity video = new PhotoVideoEntity();
        video.setPath(dir + "/v.mp4");
        ArrayList<PhotoVideoEntity> chosen = new ArrayList<>();
        chosen.add(video);
        // The picker's result is a parcelable list under data. Only each entity's path reaches the
        // page, as a JSON array.
        shadowOf(page.activity()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("data", chosen));
        assertEquals("[\"" + dir + "/v.mp4\"]", notified().getString("result"));

        page.prompt("browseVideoAlbum", "{}");
        shadowOf(page.activity()).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        assertEquals(false, notified().getBooleanValue("success"));
    }

    @Test
    public void webviewShotSavesThePageAsAJpegThreeSecondsLaterAndAllFlagAtTheWindowSize() throws Exception {
        com.symetor.ecpmobile.ecpweb.view.ECPWebview web = page.activity().findVisibleWebView();
        // The web view's laid-out size is the size expected for a plain shot.
        int width = web.getWebView().getWidth(), height = web.getWebView().getHeight();
        assertTrue(width > 0 && height > 0);
        page.prompt("webviewShot", "{\"webviewID\":" + web.getWebId() + ",\"targetPath\":\"" + dir + "/shot.jpg\",\"eventID\":\"shot\"}");
        // The shot is taken 3 s after the command, so the looper is advanced that far before
        // reading the notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(dir + "/shot.jpg", notified().getString("result"));
        assertEquals(width, size(dir + "/shot.jpg").outWidth);
        assertEquals(height, size(dir + "/shot.jpg").outHeight);

        // With allFlag the picture takes windowWidth x windowHeight, here 300x2000. The view's own
        // height is back to normal afterwards.
        page.prompt("webviewShot", "{\"webviewID\":" + web.getWebId() + ",\"targetPath\":\"" + dir + "/all.jpg\",\"eventID\":\"shot\",\"allFlag\":true,\"windowWidth\":300,\"windowHeight\":2000}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(true, notified().getBooleanValue("success"));
        assertEquals(2000, size(dir + "/all.jpg").outHeight);
        assertEquals(height, web.getWebView().getHeight());        // the page has its size back
    }

    @Test
    public void screenShotReturnsThePathOfThePagePictureAndItsBase64() throws Exception {
        // result holds path and pic; pic is the NO_WRAP Base64 of the file's bytes.
        JSONObject r = JSON.parseObject(JSON.parseObject(page.prompt("screenShot", "{}")).getString("result"));
        byte[] data = java.nio.file.Files.readAllBytes(new File(r.getString("path")).toPath());
        assertTrue(r.getString("path").endsWith(".jpg") && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8);   // a JPEG, named so
        assertEquals(Base64.encodeToString(data, Base64.NO_WRAP), r.getString("pic"));
        // The picture is as wide as the visible web view.
        assertEquals(page.activity().findVisibleWebView().getWebView().getWidth(), BitmapFactory.decodeByteArray(data, 0, data.length).getWidth());
    }

    @Test
    public void takePhoto2PutsThePhotoBesideTheGalleryPictures() throws Exception {
        // A gallery folder with one scanned picture lets takePhoto2 decide where the new shot
        // goes.
        File gallery = new File(dir, "DCIM");
        jpeg(new File(gallery, "old.jpg"), 10, 10);
        Devices.Media.scan(new File(gallery, "old.jpg"));
        page.prompt("takePhoto2", "{}");
        ShadowActivity.IntentForResult camera = started();
        // The target travels in EXTRA_OUTPUT. The test writes a 2000x1500 file under its last
        // segment in the gallery folder.
        android.net.Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(gallery, output.getLastPathSegment()), 2000, 1500);   // what the camera app writes there
        shadowOf(page.activity()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String path = notified().getString("result");
        // The answered path sits in the existing picture's folder with a YNT_ prefix, scaled to
        // width 1280 like takePhoto.
        assertTrue(path, path.startsWith(gallery + "/YNT_"));
        assertEquals(1280, size(path).outWidth);
    }
}
