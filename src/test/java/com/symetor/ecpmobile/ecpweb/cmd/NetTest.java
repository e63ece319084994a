/*
 * Drives the web page's network commands end to end under Robolectric. Each test queues canned
 * replies on a MockWebServer, sends a command with JSON parameters through the page's prompt
 * bridge, then polls the page's notifications for the script the command sends back. It then
 * checks both that script and the requests the server recorded. A fresh server and a fresh page
 * are set up for every test, so queued replies and recorded requests never carry over. Replies are
 * consumed in queue order, so each test enqueues exactly the responses the command's calls need,
 * in the order it makes them.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.app.AlertDialog;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpweb.WebPage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.config.AppContext;
import app.files.FileUtils;
import app.files.VpnDetector;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
    /**
     * The rule starts the server before each test and shuts it down after; url() builds addresses
     * on the server's port.
     */
    @Rule public MockWebServer server = new MockWebServer();
    private WebPage page;

    @Before
    public void open() {
        page = WebPage.open();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    /**
     * Parameters come as alternating key and value, so keyValues must have even length: an odd
     * count reads past the end and throws. Values are put as objects, so booleans and nested
     * JSONObjects keep their JSON type.
     */
    private void prompt(String command, Object... keyValues) {
        JSONObject params = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
        page.prompt(command, params.toJSONString());
    }

    /** Runs the command and returns the scripts it sent back to the page, once one holds {@code expected}. */
    private String run(String expected, String command, Object... keyValues) {
        prompt(command, keyValues);
        return await(expected);
    }

    /**
     * Polls the page's notifications, appending each batch, until the collected text contains
     * expected or ten seconds pass. It never fails on timeout; it returns whatever arrived and
     * leaves the caller's assertion to report the missing text.
     */
    private String await(String expected) {
        StringBuilder js = new StringBuilder();
        for (long end = System.currentTimeMillis() + 10000; !js.toString().contains(expected) && System.currentTimeMillis() < end; ) {
            js.append(String.join("\n", page.notifications()));
        }
        return js.toString();
    }

    /**
     * Writes the bytes to a file in the activity's cache dir, replacing any earlier file of that
     * name, so uploads have real content to read.
     */
    private File file(String name, byte[] bytes) throws Exception {
        File f = new File(page.activity().getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /**
     * A token endpoint reply; the commands that take a tokenUrl send its access_token as a Bearer
     * header, as postUploadDrsRenewsTokenAfter403 checks.
     */
    private MockResponse token(String value) {
        return new MockResponse().setBody("{\"access_token\":\"" + value + "\"}");
    }

    @Test
    public void sendhttpPostsDataWithHeadersAndReturnsBody() throws Exception {
        server.enqueue(new MockResponse().setBody("pong"));
        String js = run("pong", "sendhttp", "url", url("/a"), "post", true, "data", "k=v",
                "headers", new JSONObject().fluentPut("X-Token", "7"), "eventId", "e1");
        // takeRequest returns recorded requests in arrival order, so this is the POST the command
        // made.
        RecordedRequest r = server.takeRequest();
        assertEquals("POST", r.getMethod());
        assertEquals("7", r.getHeader("X-Token"));
        assertEquals("k=v", r.getBody().readUtf8());
        assertTrue(js, js.contains("pong"));
    }

    @Test
    public void shellRequestReturnsStatusHeadersAndBody() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(201).setHeader("X-Id", "9").setBody("made"));
        String js = run("made", "shellRequest", "url", url("/r"), "type", "put", "data", "x", "eventId", "e2");
        assertEquals("PUT", server.takeRequest().getMethod());
        // contains is case-sensitive, so the script must carry the header name as x-id even though
        // the server sent X-Id.
        assertTrue(js, js.contains("201") && js.contains("x-id") && js.contains("made"));
    }

    @Test
    public void serverErrorAndUnreachableHostComeBackAsErrorCodes() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        String js = run("500", "shellRequest", "url", url("/r"), "type", "get", "eventId", "e3");
        // A 500 is reported by its status code alone; the error body boom must not reach the page.
        assertTrue(js, js.contains("500") && !js.contains("boom"));
        // Binding to port 0 and closing at once yields a local port with nothing listening, so the
        // connection fails and the command must answer with error code 491.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        js = run("491", "shellRequest", "url", "http://127.0.0.1:" + closed.getLocalPort() + "/", "type", "get", "eventId", "e4");
        assertTrue(js, js.contains("491"));
    }

    @Test
    public void dnsResolveAsksTheGivenServer() throws Exception {
        // A one-shot fake DNS server on loopback port 53. The thread answers a single query, and
        // the finally block closes the socket even if the assertion fails, which also ends a
        // thread still blocked in receive.
        final DatagramSocket dns = new DatagramSocket(53, InetAddress.getByName("127.0.0.1"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] buf = new byte[512];
                    DatagramPacket q = new DatagramPacket(buf, buf.length);
                    dns.receive(q);
                    byte[] answer = {(byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 10, 1, 2, 3};
                    // The reply reuses the received query bytes, changes a few header bytes,
                    // appends the fixed answer after them and sends the result back to the query's
                    // sender.
                    byte[] reply = Arrays.copyOf(buf, q.getLength() + answer.length);
                    reply[2] = (byte) 0x81;
                    reply[7] = 1;
                    System.arraycopy(answer, 0, reply, q.getLength(), answer.length);
                    dns.send(new DatagramPacket(reply, reply.length, q.getSocketAddress()));
                } catch (Exception ignored) {
                }
            }
        }).start();
        try {
            String js = run("10.1.2.3", "dnsResolve", "domainName", "svc.test", "serverIp", "127.0.0.1");
            assertTrue(js, js.contains("10.1.2.3"));
        } finally {
            dns.close();
        }
    }

    @Test
    public void fileDownloadSavesBodyAndReportsProgress() throws Exception {
        server.enqueue(new MockResponse().setBody("file-bytes"));
        // fileName takes a full path here, so the body is saved under the cache dir where the test
        // can read it back.
        File target = new File(page.activity().getCacheDir(), "d.bin");
        String js = run("e5", "fileDownload", "url", url("/f"), "fileName", target.getPath(), "eventId", "e5", "progressID", "p5");
        assertEquals("file-bytes", new String(Files.readAllBytes(target.toPath()), "utf-8"));
        // The script must carry a percent progress value as well as the event id e5, on which run
        // waits.
        assertTrue(js, js.contains("percent") && js.contains("e5"));
    }

    @Test
    public void filePostUploadSendsFileAndFormFields() throws Exception {
        server.enqueue(new MockResponse().setBody("stored"));
        File f = file("u.txt", "hello".getBytes("utf-8"));
        // The multipart body must hold the file under the part named by uploadFileKey with its own
        // file name, plus each formData entry as a field.
        String js = run("stored", "filePostUpload", "filePath", f.getPath(), "url", url("/up"), "uploadFileKey", "doc",
                "formData", "{\"kind\":\"photo\"}");
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("name=\"doc\"; filename=\"u.txt\"") && body.contains("hello")
                && body.contains("name=\"kind\"") && body.contains("photo"));
        assertTrue(js, js.contains("stored"));
    }

    @Test
    public void postUploadSendsFileAsUploadPart() throws Exception {
        server.enqueue(new MockResponse().setBody("ok-up"));
        File f = file("p.txt", "data".getBytes("utf-8"));
        String js = run("ok-up", "postUpload", "filePath", f.getPath(), "url", url("/up"), "formData", "{\"a\":\"1\"}");
        String body = server.takeRequest().getBody().readUtf8();
        // No key is given, so postUpload names the file part upload.
        assertTrue(body, body.contains("name=\"upload\"; filename=\"p.txt\"") && body.contains("data"));
        assertTrue(js, js.contains("ok-up"));
    }

    @Test
    public void uploadsWithoutFormDataStillSendTheFile() throws Exception {
        // Both upload commands run with formData left out; each must still send the file and
        // return the body.
        File f = file("n.txt", "plain".getBytes("utf-8"));
        server.enqueue(new MockResponse().setBody("sent-1"));
        assertTrue(run("sent-1", "filePostUpload", "filePath", f.getPath(), "url", url("/up"), "uploadFileKey", "doc").contains("sent-1"));
        server.enqueue(new MockResponse().setBody("sent-2"));
        assertTrue(run("sent-2", "postUpload", "filePath", f.getPath(), "url", url("/up")).contains("sent-2"));
    }

    @Test
    public void postUploadDrsRenewsTokenAfter403() throws Exception {
        // Four replies in call order: the first token, the 403 that rejects the first upload, the
        // renewed token, then the accepted upload.
        server.enqueue(token("t1"));
        server.enqueue(new MockResponse().setResponseCode(403));
        server.enqueue(token("t2"));
        server.enqueue(new MockResponse().setBody("drs-ok"));
        File f = file("drs.txt", "x".getBytes("utf-8"));
        String js = run("drs-ok", "postUploadDrs", "filePath", f.getPath(), "url", url("/up"), "tokenUrl", url("/token"),
                "formData", "{}", "eventId", "e6");
        // The token request posts client_credentials; the next recorded request is the first
        // upload carrying t1.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("grant_type=client_credentials"));
        assertEquals("Bearer t1", server.takeRequest().getHeader("Authorization"));
        // Skips the second token request, so the last request checked is the retried upload with
        // the renewed token.
        server.takeRequest();
        assertEquals("Bearer t2", server.takeRequest().getHeader("Authorization"));
        assertTrue(js, js.contains("drs-ok"));
    }

    /**
     * Shared parameters for the chunked upload commands; the event key is spelled eventID, and e7
     * and p7 are the ids the tests look for in the scripts.
     */
    private Object[] chunkParams(File f) {
        return new Object[]{"eventID", "e7", "progressID", "p7", "checkMd5Url", url("/check"), "uploadUrl", url("/chunk"),
                "filePath", f.getPath(), "userId", "u1", "tokenUrl", url("/token")};
    }

    /**
     * A 201 reply acknowledging that chunk number chunk of two was stored.
     */
    private MockResponse stored(int chunk) {
        return new MockResponse().setResponseCode(201).setBody("{\"chunks\":2,\"chunk\":" + chunk + "}");
    }

    @Test
    public void uploadChunkFileSendsMissingChunksOnly() throws Exception {
        // The test counts on 1024000-byte chunks: 1024000 + 10 bytes make two chunks, the second
        // holding the last 10. Byte 1024000, the first of chunk 1, is set to 42, the ASCII star,
        // so that chunk's content can be recognised in the request body.
        byte[] bytes = new byte[1024000 + 10];
        bytes[1024000] = 42;
        File f = file("big.bin", bytes);
        server.enqueue(token("t"));
        // Code 102 with missChunkList [1] tells the command that only chunk 1 is still missing.
        server.enqueue(new MockResponse().setBody("{\"code\":102,\"id\":\"F1\",\"missChunkList\":[1]}"));
        server.enqueue(stored(1));
        server.enqueue(new MockResponse().setBody("{\"code\":100,\"id\":\"F1\"}"));
        String js = run("F1", "uploadChunkFile", chunkParams(f));
        // Requests in order: token, the md5 check, then the single chunk upload.
        server.takeRequest();
        assertTrue(server.takeRequest().getBody().readUtf8().contains("md5="));
        String chunk = server.takeRequest().getBody().readUtf8();
        // The chunk form field holds 1 and the file part starts with the star byte, so chunk 1 is
        // the one being sent.
        assertTrue(chunk.contains("name=\"chunk\"\r\nContent-Length: 1\r\n\r\n1") && chunk.contains("\r\n\r\n*"));
        // Four requests in all means chunk 0 was never uploaded.
        assertEquals(4, server.getRequestCount());
        assertTrue(js, js.contains("F1") && js.contains("p7"));
    }

    @Test
    public void stopChunkFilePausesTheUpload() throws Exception {
        File f = file("big2.bin", new byte[1024000 + 10]);
        server.enqueue(token("t"));
        server.enqueue(new MockResponse().setBody("{\"code\":101,\"id\":\"F2\"}"));
        // Chunk 0's reply is held back a second, so the upload is still in flight when
        // stopChunkFile arrives.
        server.enqueue(stored(0).setHeadersDelay(1, TimeUnit.SECONDS));
        server.enqueue(stored(1));
        prompt("uploadChunkFile", chunkParams(f));
        // Waits for the token, check and chunk 0 requests, so the stop is sent mid-upload.
        server.takeRequest();
        server.takeRequest();
        server.takeRequest();
        // The command holds a wake lock while uploading and must release it once paused.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        prompt("stopChunkFile");
        String js = await("e7");
        // The pause message is reported under event e7, and no request for chunk 1 follows.
        assertTrue(js, js.contains("文件上传被暂停"));
        assertEquals(3, server.getRequestCount());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * True once the latest alert dialog carries the download-finished title the installer shows.
     */
    private boolean installDialogShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && "下载完成".equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    @Test
    public void installAppDownloadsTheApkAndInstallsOnConfirm() throws Exception {
        server.enqueue(new MockResponse().setBody("APK"));
        prompt("installApp", "url", url("/app.apk"));
        // Pumps notifications while waiting for the dialog, since the download finishes in the
        // background.
        for (long end = System.currentTimeMillis() + 10000; !installDialogShown() && System.currentTimeMillis() < end; ) {
            page.notifications();
        }
        // Takes the last entry listed in the download directory as the downloaded apk and checks
        // it holds the served body.
        File[] apks = FileUtils.getDownloadDir().listFiles();
        assertEquals("APK", new String(Files.readAllBytes(apks[apks.length - 1].toPath()), "utf-8"));
        // Confirming the dialog must start an activity with the package-archive MIME type, the
        // platform's install intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        page.notifications();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** A VPN is up: the network is refused. */
    @Implements(VpnDetector.class)
    public static class Vpn {
        /**
         * Robolectric runs this in place of VpnDetector.isVpnActive, so every check reports a VPN.
         */
        @Implementation
        protected static boolean isVpnActive() {
            return true;
        }
    }

    /**
     * instrumentedPackages lets Robolectric shadow VpnDetector in app.files; no reply is queued,
     * as the command is expected to fail.
     */
    @Test
    @Config(instrumentedPackages = "app.files", shadows = Vpn.class)
    public void installAppBehindAVpnFailsAndHidesItsLoadingDialog() throws Exception {
        // Waits for the quoted event id dl, then checks the callback reports success false.
        assertTrue(run("'dl'", "installApp", "url", url("/app.apk"), "eventId", "dl").contains("\"success\":false"));
        // The loading dialog shown for the download must be dismissed on failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void getVideoRecordListPostsRoomAndReturnsBody() throws Exception {
        server.enqueue(new MockResponse().setBody("[{\"v\":1}]"));
        String js = run("e9", "getVideoRecordList", "url", url("/v"), "eventId", "e9", "roomNumber", "R1", "userId", "u", "channelId", "c");
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("name=\"roomNumber\"") && body.contains("R1"));
        // The body comes back as a string inside the script, so its quotes appear escaped.
        assertTrue(js, js.contains("[{\\\"v\\\":1}]"));
    }

    @Test
    public void drsUploadAllLogZipsLogsUploadsAndDeletesThem() throws Exception {
        // A log file is placed in the app's log dir so the command has something to zip and
        // upload.
        File logDir = AppContext.getInstance().getLogDir();
        logDir.mkdirs();
        Files.write(new File(logDir, "a.log").toPath(), "line".getBytes("utf-8"));
        server.enqueue(token("t"));
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"id\":1}"));
        String js = run("e10", "drsUploadAllLog", "userId", "u1", "tenantId", "t1", "tokenUrl", url("/token"), "url", url("/logs"), "eventID", "e10");
        assertTrue(js, js.contains("日志上传成功"));
        // Skips the token request; the upload must use that token and name the zip after userId
        // followed by an underscore.
        server.takeRequest();
        RecordedRequest upload = server.takeRequest();
        assertEquals("Bearer t", upload.getHeader("Authorization"));
        assertTrue(upload.getBody().readUtf8().contains("name=\"upload\"; filename=\"u1_"));
        // Uploaded logs are deleted once the server accepts them.
        assertFalse(new File(logDir, "a.log").exists());
    }

    @Test
    public void jsLogCommandsAnswerAsWritten() {
        // These commands answer synchronously from prompt, with no notification to wait for.
        assertTrue(page.prompt("jsLogRead", "{}").contains("[]"));
        assertTrue(page.prompt("jsLogWrite", "{}").contains("true"));
    }
}
