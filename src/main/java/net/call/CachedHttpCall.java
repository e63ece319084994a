/*
 * Downloads one HTTP response body into a file on a background thread, and the download is started
 * from the constructor. run checks the VPN gate, executes the request synchronously, and streams
 * the body to path while reporting percent, byte count and total. It ends through finish, which
 * drops this call from the shared callCache under its key and then reports the final state. Each
 * normal exit of run goes through finish once.
 */
package net.call;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import app.files.VpnDetector;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import task.BackgroundExecutor;
import tls.HttpCall;
import tls.ProgressListener;
import tls.TransferListener;

/**
 * 下载到文件:创建即开始,逐块回调进度,结束时 onProgress(key, path, 3成功/4失败) 并从缓存中移除
 */
public class CachedHttpCall implements HttpCall, Runnable {
    private final OkHttpClient client;
    private final Request request;
    private final String key;
    private final String path;
    private final TransferListener transferListener;
    private final Map<String, HttpCall> callCache;
    private final ProgressListener progressListener;
    private final boolean enabled;

    public CachedHttpCall(OkHttpClient client, String key, Request request, String path, boolean noCallCache,
                          TransferListener transferListener, Map<String, HttpCall> callCache,
                          ProgressListener progressListener, boolean enabled) {
        this.client = client;
        this.request = request;
        this.key = key;
        this.path = path;
        this.transferListener = transferListener;
        this.callCache = callCache;
        this.progressListener = progressListener;
        this.enabled = enabled;
        // Submitting from the constructor means run can begin before the caller keeps a reference;
        // every field is assigned above, so run sees them set.
        BackgroundExecutor.getInstance().execute(this);
    }

    private void finish(int state) {
        // The entry is removed before the callback, so a listener that looks up key no longer
        // finds this call.
        callCache.remove(key);
        progressListener.onProgress(key, path, state);
    }

    @Override
    public void run() {
        // When enabled is true, an active VPN fails the download at once, before any request is
        // sent.
        if (enabled && VpnDetector.isVpnActive()) {
            finish(4);
            return;
        }
        // try-with-resources closes the response, and with it the body stream, on every exit.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                finish(4);
                return;
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            InputStream in = body.byteStream();
            try (OutputStream out = new FileOutputStream(path)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // contentLength is -1 when the size is unknown, which gives 0 percent;
                    // otherwise 2048 of 8192 bytes gives 25. The product is computed in long
                    // before the cast.
                    transferListener.onBytesReceived(total > 0 ? (int) (done * 100 / total) : 0, done, total);
                }
            }
        } catch (IOException e) {
            // An IOException while connecting, reading or writing reports state 4, and any bytes
            // already written stay in the file.
            finish(4);
            return;
        }
        finish(3);
    }
}
