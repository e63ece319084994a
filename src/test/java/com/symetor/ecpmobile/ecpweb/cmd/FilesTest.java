/*
 * Robolectric tests that drive the page's file commands through WebPage.prompt with JSON
 * parameters. Each test checks the command's reply, the disk afterwards, the intents the activity
 * starts, or the result later delivered to page.notified under the eventId it passed. setUp opens
 * a fresh page and writes a fixture folder "work" in the activity's files dir, and path() builds
 * absolute paths inside it. Commands that answer at once are read from call()'s reply. The zip,
 * unzip, file-operation, MD5, chooser and download commands report to their eventId.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpweb.WebPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;

import app.config.AppContext;
import app.files.FileUtils;
import app.secure.CryptoUtils;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Reopened before each test; its activity supplies the files dir, the cache dir and the record
     * of started activities.
     */
    private WebPage page;
    private File dir;

    @Before
    public void setUp() {
        page = WebPage.open();
        dir = new File(page.activity().getFilesDir(), "work");
        // a.txt holds the five bytes "hello", which the size and chooser checks expect; sub/b.txt
        // is what the copy, zip and unzip checks read back.
        FileUtils.writeText(dir + "/a.txt", "hello");
        FileUtils.writeText(dir + "/sub/b.txt", "inner");
    }

    /**
     * Pairs the arguments as key, value, so call("mkdir", "dir", p) sends {"dir": p}; an odd count
     * reads past the array and throws ArrayIndexOutOfBoundsException. Returns only the immediate
     * reply, parsed as JSON.
     */
    private JSONObject call(String command, Object... keyValues) {
        JSONObject params = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
        return JSON.parseObject(page.prompt(command, params.toJSONString()));
    }

    /**
     * Names may hold slashes, e.g. "sub/b.txt" gives the file inside the fixture's sub folder.
     */
    private String path(String name) {
        return new File(dir, name).getAbsolutePath();
    }

    @Test
    public void fileCommandsChangeTheDisk() throws Exception {
        // The source is a folder, so success here means its contents were copied, which the next
        // line checks through sub2/b.txt.
        assertTrue(call("copyFile", "srcFile", path("sub"), "targetFile", path("sub2")).getBooleanValue("success"));
        assertEquals("inner", FileUtils.readTextFile(path("sub2/b.txt")));
        // Folder c does not exist yet, so this success and the move from c/a2.txt that follows
        // show copyFile2 creates the target's folder.
        assertTrue(call("copyFile2", "srcFile", path("a.txt"), "targetFile", path("c/a2.txt")).getBooleanValue("success"));
        // The target goes in "name" but is a full path, not a bare file name.
        assertTrue(call("moveFile", "srcFile", path("c/a2.txt"), "name", path("c/a3.txt")).getBooleanValue("success"));
        assertFalse(new File(path("c/a2.txt")).exists());
        assertEquals("hello", FileUtils.readTextFile(path("c/a3.txt")));
        assertTrue(call("renameFile", "srcFile", path("c/a3.txt"), "name", path("c/a4.txt")).getBooleanValue("success"));
        // Renaming a file that is not there reports success false rather than throwing.
        assertFalse(call("renameFile", "srcFile", path("missing.txt"), "name", path("x.txt")).getBooleanValue("success"));
        assertTrue(call("mkdir", "dir", path("new/deep")).getBooleanValue("success"));
        assertTrue(new File(path("new/deep")).isDirectory());
        // The size comes back as a string: "hello" is 5 bytes, so "5".
        assertEquals("5", call("getFileSize", "fullPath", path("a.txt")).getString("result"));
        // sub2 still holds b.txt, so this shows a non-empty folder is deleted.
        assertTrue(call("deleteFile", "srcFile", path("sub2")).getBooleanValue("success"));
        assertFalse(new File(path("sub2")).exists());
        assertFalse(call("deleteFile", "srcFile", path("missing.txt")).getBooleanValue("success"));
        // The hash arrives through the event, as uppercase hex of the MD5 of the five bytes
        // "hello".
        call("calcFileMD5", "filePath", path("a.txt"), "eventId", "md5");
        assertEquals("5D41402ABC4B2A76B9719D911017C592", page.notified("md5").getString("result"));
        // For a missing file the failure is in the call's own reply, not delivered through the
        // event.
        assertFalse(call("calcFileMD5", "filePath", path("missing.txt"), "eventId", "md5x").getBooleanValue("success"));
    }

    @Test
    public void fileCommandsLeaveFilesOutsideTheAppsStorageAlone() throws Exception {
        // Shared external storage lies outside the app's files dir; every command below is
        // expected to refuse this file.
        File outside = new File(Environment.getExternalStorageDirectory(), "Download/keep.txt");
        FileUtils.writeText(outside.getPath(), "keep");
        String shot = new File(outside.getParentFile(), "shot.png").getPath();
        // The refused save must also leave nothing behind, which the next line checks.
        assertFalse(call("saveBase64Image", "imgEncodeByBase64", "iVBORw0KGgo=", "saveFullPath", shot).getBooleanValue("success"));
        assertFalse(new File(shot).exists());
        assertFalse(call("deleteFile", "srcFile", outside.getPath()).getBooleanValue("success"));
        assertFalse(call("moveFile", "srcFile", outside.getPath(), "name", path("moved.txt")).getBooleanValue("success"));
        // The task list is a JSON string inside jsonArgs, and the per-task results come back as an
        // array, one entry per task: here [{"result":false}].
        call("fileOperation", "jsonArgs", "{\"operation\":\"FO_DELETE\",\"tasks\":[{\"source\":\"" + outside + "\"}]}", "eventId", "op");
        assertEquals("[{\"result\":false}]", page.notified("op").getString("result"));
        // The file survives all three refused commands with its content intact.
        assertEquals("keep", FileUtils.readTextFile(outside.getPath()));
    }

    @Test
    public void fileOperationZipAndUnzipRunInTheBackground() throws Exception {
        // Two copy tasks, the second with a missing source, so the reply is [true, false] in task
        // order.
        JSONObject args = JSON.parseObject("{\"operation\":\"FO_COPY\",\"tasks\":[{\"source\":\"" + path("a.txt") + "\",\"dest\":\"" + path("op/a.txt")
                + "\"},{\"source\":\"" + path("missing.txt") + "\",\"dest\":\"" + path("op/m.txt") + "\"}]}");
        call("fileOperation", "jsonArgs", args.toJSONString(), "eventId", "op");
        assertEquals("[{\"result\":true},{\"result\":false}]", page.notified("op").getString("result"));
        assertEquals("hello", FileUtils.readTextFile(path("op/a.txt")));

        call("zipFile", "zipFile", path("sub"), "outFile", path("out/sub.zip"), "eventId", "zip");
        assertTrue(page.notified("zip").getBooleanValue("success"));
        call("unzipFile", "zipFile", path("out/sub.zip"), "outDir", path("unzipped"), "eventId", "unzip");
        assertTrue(page.notified("unzip").getBooleanValue("success"));
        // The archive keeps the top folder's name, so b.txt comes out under unzipped/sub rather
        // than directly in unzipped.
        assertEquals("inner", FileUtils.readTextFile(path("unzipped/sub/b.txt")));
        call("unzipFile", "zipFile", path("missing.zip"), "outDir", path("unzipped"), "eventId", "unzip2");
        // A missing archive gives the "file does not exist" message as the result.
        assertEquals("文件不存在", page.notified("unzip2").getString("result"));
    }

    @Test
    public void folderCommandsNameTheAppsFolders() throws Exception {
        AppContext context = AppContext.getInstance();
        // getAppFolder's result ends with the separator, while the temp and resource folders are
        // returned without one.
        assertEquals(context.getBaseDir().getAbsolutePath() + File.separator, call("getAppFolder").getString("result"));
        assertEquals(context.getTmpDir().getAbsolutePath(), call("getAppTempFolder").getString("result"));
        assertEquals(context.getResDir().getAbsolutePath(), call("getResFolder").getString("result"));
        assertTrue(new File(call("getUserRootDir").getString("result")).isDirectory());
        // The result is itself a JSON string, parsed a second time; total must be at least free,
        // and free above zero.
        JSONObject size = JSON.parseObject(call("getStorageAvailableSize").getString("result"));
        assertTrue(size.getLongValue("total") >= size.getLongValue("free") && size.getLongValue("free") > 0);
    }

    @Test
    public void listReadAndSaveFiles() throws Exception {
        // a.txt gets 1,000,000 ms and sub 2,000,000 ms, so a newest-first listing puts sub before
        // a.txt, as asserted below.
        new File(path("a.txt")).setLastModified(1000000L);
        new File(path("sub")).setLastModified(2000000L);
        JSONArray list = JSON.parseArray(call("listLocalFileByTime", "dirName", dir.getAbsolutePath()).getString("result"));
        // The reply is an array whose first element carries the listed entries under its own
        // "result" key.
        JSONArray entries = list.getJSONObject(0).getJSONArray("result");
        assertEquals("sub", entries.getJSONObject(0).getString("name"));
        assertEquals("a.txt", entries.getJSONObject(1).getString("name"));
        // Two entries, the first being sub/b.txt from inside sub, so this variant also lists files
        // within subfolders.
        JSONArray all = JSON.parseArray(call("listLocalFileByTime2", "dirName", dir.getAbsolutePath()).getString("result"));
        assertEquals(path("sub/b.txt"), all.getJSONObject(0).getString("path"));
        assertEquals(2, all.size());

        FileUtils.writeText(AppContext.getInstance().getResDir() + "/notes.txt", "page text");
        assertEquals("page text", call("readTextFileMob", "filepath", "ecpweb/page/notes.txt").getString("result"));
        assertFalse(call("readTextFileMob", "filepath", "missing.txt").getBooleanValue("success"));

        // Starts with the PNG signature bytes followed by three arbitrary ones; only a byte-exact
        // round trip is checked.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        String saved = path("img/shot.png");
        // The "data:image/png;base64," prefix must be removed before decoding, and the img folder
        // does not exist yet.
        call("saveBase64Image", "imgEncodeByBase64", "data:image/png;base64," + Base64.encodeToString(image, Base64.NO_WRAP), "saveFullPath", saved);
        assertArrayEquals(image, FileUtils.readFileBytes(saved));
    }

    @Test
    public void openExtFileShowsACopyThroughTheFileProvider() throws Exception {
        // The file is copied to the external Documents folder and shown through the file provider,
        // not opened in place.
        assertTrue(call("openExtFile", "path", path("a.txt")).getBooleanValue("success"));
        Intent intent = shadowOf(page.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals("com.symetor.ecpmobile.drs.fileprovider", intent.getData().getAuthority());
        File[] copies = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS).listFiles();
        // Assumes the Documents folder holds just this copy; the name may carry a prefix but ends
        // with the original name.
        assertTrue(copies[0].getName().endsWith("a.txt"));
        assertEquals("文件不存在", call("openExtFile", "path", path("missing.txt")).getString("result"));
    }

    @Test
    public void openFileChooserHandsTheChosenFileToThePage() throws Exception {
        call("openFileChooser", "acceptType", "", "eventId", "choose");
        Intent chooser = shadowOf(page.activity()).getNextStartedActivity();
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Plays back the user picking a.txt as a file URI; the page then gets its path, its size
        // of 5 and "txt" without the dot.
        shadowOf(page.activity()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path("a.txt")))));
        JSONObject chosen = JSON.parseObject(page.notified("choose").getString("result"));
        assertEquals(path("a.txt"), chosen.getString("filePath"));
        assertEquals(5, chosen.getIntValue("fileSize"));
        assertEquals("txt", chosen.getString("fileExtension"));

        Robolectric.setupContentProvider(Foreign.class, "foreign.files");        // a file of another app, named "../evil.txt"
        call("openFileChooser", "acceptType", "", "eventId", "foreign");
        chooser = shadowOf(page.activity()).getNextStartedActivity();
        // The picked file belongs to the Foreign provider, so the page must work from a copy.
        shadowOf(page.activity()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://foreign.files/1")));
        String copy = JSON.parseObject(page.notified("foreign").getString("result")).getString("filePath");
        // The copy lands directly in the cache dir as evil.txt; the "../" of the display name does
        // not carry it outside.
        assertEquals(new File(page.activity().getCacheDir(), "evil.txt").getPath(), copy);
        assertEquals("hello", FileUtils.readTextFile(copy));
    }

    /** Another app's provider: one file, whose display name climbs out of the folder it is copied to. */
    public static class Foreign extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection and selection and returns one row holding the display name.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"../evil.txt"});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Serves the fixture's a.txt read-only for any URI, so it relies on setUp having
            // written it.
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), "work/a.txt"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void documentPreviewDownloadsThenOpensTheFile() throws Exception {
        MockWebServer server = new MockWebServer();
        // Responses are served in request order: the PDF, then the sheet, then a 404 for the third
        // download.
        server.enqueue(new MockResponse().setBody("%PDF-1.4 doc"));
        server.enqueue(new MockResponse().setBody("sheet"));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        String url = server.url("/docs/report.pdf?v=2").toString();
        call("openPDFMob", "fileUri", url, "eventId", "pdf");
        assertTrue(page.notified("pdf").getBooleanValue("success"));
        // The PDF is stored in the download dir under the MD5 of the whole URL, query included,
        // plus ".pdf".
        File saved = new File(AppContext.getInstance().getDownloadDir(), CryptoUtils.md5(url) + ".pdf");
        assertEquals("%PDF-1.4 doc", FileUtils.readTextFile(saved.getAbsolutePath()));
        assertEquals("application/pdf", shadowOf(page.activity()).getNextStartedActivity().getType());
        call("openOffice", "url", server.url("/docs/sheet.xls?v=2").toString(), "eventId", "office");
        assertTrue(page.notified("office").getBooleanValue("success"));
        // openOffice keeps the URL's last path segment without the query, "sheet.xls", and the
        // next line shows the MIME type follows the .xls extension.
        assertEquals("sheet", FileUtils.readTextFile(AppContext.getInstance().getCacheDir() + "/sheet.xls"));
        assertEquals("application/vnd.ms-excel", shadowOf(page.activity()).getNextStartedActivity().getType());
        call("openPDFMob", "fileUri", server.url("/docs/gone.pdf").toString(), "eventId", "gone");
        // The 404 from the third queued response gives the "file download failed" message.
        assertEquals("文件下载失败", page.notified("gone").getString("result"));
        server.shutdown();
    }
}
