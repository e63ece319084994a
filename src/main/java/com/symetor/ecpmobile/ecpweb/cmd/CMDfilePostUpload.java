/*
 * Uploads a local file as a multipart POST in the background, with a separate watchdog thread that
 * reports a timeout. execute clamps the timeout, starts a BackgroundTask that runs uploadFile,
 * starts a plain thread that runs run, and returns success at once. uploadFile sends success, HTTP
 * failure or exception to the eventId event. run sleeps for the timeout plus two seconds and, if
 * the task is still not done, sends a timeout failure and cancels it. The task field is the state
 * that the two threads share.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.tasks.BackgroundTask;

import app.files.FileUtils;
import app.files.JsonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import net.HttpResponse;

import app.config.AppContext;

/**
 * [上传文件]
 */
@SuppressWarnings("unchecked")
public class CMDfilePostUpload extends BaseCommand implements Runnable {

    private JSONObject args;

    private String resultEventId = "";

    /**
     * Starts at 30000 ms but is replaced in execute before either thread starts.
     */
    private int timeoutMs = 30000;

    private BackgroundTask<String> task;

    @Override
    public JSONObject execute(JSONObject argObj, int callbackId, String eventId) {
        this.args = argObj;
        this.resultEventId = eventId;

        // timeout is in seconds and defaults to 60. Any value under 30 is raised to 30, so 10
        // gives 30000 ms and 90 gives 90000 ms.
        int timeOut = JsonUtils.getIntegerOrDefault(argObj, "timeout", 60);
        timeoutMs = timeOut * 1000;
        if (timeoutMs < 30000) {
            timeoutMs = 30000;
        }

        task = new BackgroundTask<String>() {

            @Override
            public Object compute(String params) throws Exception {
                uploadFile();
                return null;
            }
        }.start();

        new Thread(this).start();

        return buildResult(true, null);
    }

    @Override
    public void run() {
        try {
            // The extra 2000 ms lets the upload run past the configured timeout before the
            // watchdog checks it; with the default 60 s the check comes after 62 s.
            Thread.sleep(this.timeoutMs + 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (task != null) {
            // If the upload already finished, nothing is sent here, because uploadFile has already
            // sent its own result event.
            if (!task.isDone()) {
                finishWithMessage(this.resultEventId, false, "上传文件超时");
                task.cancel();
            }
            task = null;
        }
    }

    private void uploadFile() {
        String filePath = JsonUtils.getString(this.args, "filePath");
        String url = JsonUtils.getString(this.args, "url");
        String formData = JsonUtils.getString(this.args, "formData");
        // Headers may come under either header or headers; when both are present, header is used.
        JSONObject header = this.args.getJSONObject("header");

        if (header == null) {
            header = this.args.getJSONObject("headers");
        }

        // A missing or blank path or URL sends a failure with a null message and skips the
        // request.
        if (filePath == null || filePath.trim().length() == 0 || url == null || url.trim().length() == 0) {
            finishWithMessage(this.resultEventId, false, null);
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            finishWithData(resultEventId, false, "文件不存在", "文件不存在");
            return;
        }

        try {
            Map<String, String> headers = new HashMap<String, String>();
            // With no headers supplied, a form-urlencoded Content-Type and an Accept that prefers
            // JSON are used. Supplied headers replace these defaults completely, and entries with
            // empty values are dropped.
            if (header == null || header.size() == 0) {
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Accept", "application/json,text/javascript,*/*;q=0.01");
            } else {
                for (Object key : header.keySet()) {
                    String keyStr = key.toString();
                    String valStr = header.getString(keyStr);
                    if (TextUtils.isEmpty(valStr)) {
                        continue;
                    }
                    headers.put(keyStr, valStr);
                }
            }

            MultipartBody.Builder builder = new MultipartBody.Builder();

            String filePathStr = file.getAbsolutePath();
            String contentType = FileUtils.getMimeType(filePathStr);
            // The file part takes its field name from uploadFileKey and its MIME type from the
            // file path through FileUtils.getMimeType.
            builder.addFormDataPart(JsonUtils.getString(this.args, "uploadFileKey"), file.getName(), RequestBody.create(MediaType.parse(contentType), file));

            // formData is JSON object text whose keys become extra text parts, each value read
            // with optString, and an empty or absent formData adds no parts. For example, {"a":1}
            // adds one part a=1.
            org.json.JSONObject obj = new org.json.JSONObject(TextUtils.isEmpty(formData) ? "{}" : formData);
            Iterator it = obj.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = obj.optString(key);
                builder.addFormDataPart(key, value);
            }

            // The body type is set to multipart/form-data after all parts are added and before
            // build.
            builder.setType(MediaType.parse("multipart/form-data"));

            HttpResponse response = AppContext.get().getHttpClient().requestWithBody(url, "post", builder.build(), headers, null);

            if (response.isSuccessful()) {
                // On a successful status the response body text fills both data slots of the
                // event.
                String responseStr = response.getBodyText();
                finishWithData(resultEventId, true, responseStr, responseStr);
            } else {
                finishWithData(resultEventId, false, "上传失败:code=" + response.getStatusCode(), "");
            }


        } catch (Exception e) {
            // Any exception, including invalid formData JSON, ends in a failure event carrying the
            // exception message.
            finishWithData(resultEventId, false, "上传失败:" + e.getMessage(), "上传失败");
            e.printStackTrace();
        }
    }

}
