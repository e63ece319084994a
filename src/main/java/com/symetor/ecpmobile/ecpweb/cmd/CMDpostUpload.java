/*
 * Uploads one file as multipart form data on a BackgroundTask, while a second plain thread acts as
 * a watchdog. execute stores the parameters, starts both and returns success at once. uploadFile
 * later reports the server reply or an error through finishWithData or finish2 under the event id.
 * The watchdog sleeps past the timeout and, if the upload task has not finished, reports a timeout
 * and cancels it, so the two threads share uploadTask and callbackId.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.tasks.BackgroundTask;

import app.config.AppContext;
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

public class CMDpostUpload extends BaseCommand implements Runnable {

    private String callbackId= "";
    /**
     * Milliseconds; execute replaces this default with a value derived from the timeout parameter,
     * which is given in seconds.
     */
    private int timeoutMillis = 30000;
    private JSONObject params9;
    private  BackgroundTask<String>  uploadTask;

    @Override
    public JSONObject execute(JSONObject params, int webId, String eventId) {
        this.params9 = params;
        this.callbackId = eventId;
        // The default is 60 s, and anything under 30 s is raised: timeout 10 gives 10000, clamped
        // to 30000; timeout 90 gives 90000.
        timeoutMillis = JsonUtils.getIntegerOrDefault(params, "timeout",60)*1000;
        if(timeoutMillis<30000) timeoutMillis=30000;
        uploadTask = new BackgroundTask<String>() {
            @Override
            public Object compute(String s) throws Exception {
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
            // Sleeps for the timeout plus 2000 ms, so with timeout 60 the check runs about 62 s
            // after execute.
            Thread.sleep(timeoutMillis +2000);   //超时控制
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(uploadTask!=null){
            //判断结束没有
            if(!uploadTask.isDone()){
                finish2(callbackId,false,"上传文件超时");
                uploadTask.cancel();
            }
            uploadTask =null;
        }
    }

    private void uploadFile(){
        String filePath = JsonUtils.getString(params9, "filePath");
        String url = JsonUtils.getString(params9, "url");
        String formData = JsonUtils.getString(params9, "formData");
        // Headers may arrive under header or, when that is absent, under headers.
        JSONObject header = params9.getJSONObject("header");
        if(header==null)
            header= params9.getJSONObject("headers");
        // A blank filePath or a blank url ends with finish2 and no message; a missing file reports
        // 文件不存在 instead.
        if(filePath != null && filePath.trim().length() != 0) {
            if(url == null || url.trim().length() == 0) {
                finish2(callbackId, false, null);
                return;
            } else {
                File file = new File(filePath);
                if(!file.exists()) {
                    finishWithData(callbackId, false, "文件不存在", "文件不存在");
                } else {
                    try {
                        Map<String, String> headers = new HashMap<String ,String>();
                        // Caller headers replace the defaults entirely, and entries with empty
                        // values are dropped; the form-urlencoded Content-Type and JSON Accept
                        // defaults are sent only when no headers are given.
                        if (header != null && header.size() != 0){
                            for (Object o : header.keySet()) {
                                String key = o.toString();
                                String value = header.getString(key);
                                if(!TextUtils.isEmpty(value))
                                    headers.put(key, value);
                            }
                        }else{
                            headers.put("Content-Type", "application/x-www-form-urlencoded");
                            headers.put("Accept", "application/json,text/javascript,*/*;q=0.01");
                        }
                        MultipartBody.Builder builder = new MultipartBody.Builder();
                        String mimeType = FileUtils.getMimeType(file.getAbsolutePath());
                        // The file always goes into a part named upload, with the MIME type
                        // derived from its path.
                        builder.addFormDataPart("upload", file.getName(), RequestBody.create(MediaType.parse(mimeType), file));
                        // formData is a JSON object string parsed with org.json, and each key
                        // becomes a text part through optString, so {"a":1} adds part a with value
                        // 1. Malformed JSON throws and is reported by the catch below.
                        org.json.JSONObject objects = new org.json.JSONObject(TextUtils.isEmpty(formData) ? "{}" : formData);

                        for (Iterator it = objects.keys(); it.hasNext();) {
                            String key = (String) it.next();
                            String value = null;
                            value = objects.optString(key);
                            builder.addFormDataPart(key, value);
                        }
                        builder.setType(MediaType.parse("multipart/form-data"));
                        HttpResponse req = AppContext.getInstance().getNetworkClient().requestWithBody(url, "post", builder.build(), headers, null);
                        if (req.isSuccessful()) {
                            String body = req.getBodyText();
                            // The response text is passed twice, as both the message and the data.
                            finishWithData(callbackId, true, body, body);
                        }else{
                            // A non-success reply reports only its status code, for example
                            // 上传失败:code=500.
                            finishWithData(callbackId, false, "上传失败:code="+req.getStatusCode(), "");
                        }
                    } catch (Exception e) {
                        finishWithData(callbackId, false, "上传失败:"+e.getMessage(), "上传失败");
                        e.printStackTrace();
                    }
                }
            }
        } else {
            finish2(callbackId, false, null);
            return;
        }
    }
}
