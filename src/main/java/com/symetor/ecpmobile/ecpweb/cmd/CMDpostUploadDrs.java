/*
 * Uploads a file as multipart form data after fetching an authorization token, with a watchdog
 * thread enforcing the timeout. execute chains two BackgroundTasks: the first stores the token
 * from tokenUrl and the second runs uploadFileWithRetry. It then starts a thread that checks the
 * chain once the timeout has passed. The token field is shared: the first task writes it, the
 * upload copies it into the Authorization header, and a 403 reply refreshes it once before a
 * single retry.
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

import app.voice.AuthTokenFetcher;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import net.HttpResponse;

public  class CMDpostUploadDrs extends BaseCommand implements Runnable {

    /**
     * Callbacks use this value, which is taken from the eventId key in the request parameters, not
     * from the eventId argument passed to execute.
     */
    private String eventId = "";
    private int timeoutMillis = 30000;
    private JSONObject params10;
    private BackgroundTask<String> drsUploadTask;
    private String tokenUrl = "";
    private String token = "";  //Token


    @Override
    public JSONObject execute(JSONObject params, int webId, String eventId) {
        this.params10 = params;
        this.eventId = JsonUtils.getString(params, "eventId");
        // Converts seconds to milliseconds with a default of 60; unlike CMDpostUpload there is no
        // 30 s floor, so timeout 5 gives 5000 ms and the watchdog checks after 7000 ms.
        this.timeoutMillis = JsonUtils.getIntegerOrDefault(params, "timeout", 60)*1000;
        this.tokenUrl= JsonUtils.getString(params,"tokenUrl");

        drsUploadTask = new BackgroundTask<String>() {
            @Override
            public Object compute(String s) {
                // Stored in the shared field rather than only returned, because
                // uploadFileWithRetry reads the field on the first attempt and again after a
                // refresh.
                token = AuthTokenFetcher.getAuthToken(tokenUrl, 3);
                return token;
            }
        }.then(new BackgroundTask() {
            @Override
            public Object compute(Object s) throws Exception {
                uploadFileWithRetry(false);
                return null;
            }

            @Override
            public int compareTo(Object o) {
                return 0;
            }
        }).start();

        new Thread(this).start();
        return buildResult(true, "");
    }

    @Override
    public void run() {
        try {
            // Sleeps for the timeout plus 2000 ms; if the chain is still running by then, a
            // timeout message is sent and the chain is cancelled.
            Thread.sleep(timeoutMillis +2000);   //超时控制
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(drsUploadTask !=null){
            //判断结束没有
            if(!drsUploadTask.isDone()){
                finish2(eventId,false,"上传文件超时");
                drsUploadTask.cancel();
            }
            drsUploadTask =null;
        }
    }

    private void uploadFileWithRetry(boolean retried) {
        String filePath = JsonUtils.getString(params10, "filePath");
        String url = JsonUtils.getString(params10, "url");
        String formData = JsonUtils.getString(params10, "formData");
        // Only the headers key is read here, never header.
        JSONObject header = params10.getJSONObject("headers");

        if(filePath != null && filePath.trim().length()!= 0){
            if(url == null || url.trim().length() == 0){
                finish2(eventId,false, null);
                return;
            }else{
                File file = new File(filePath);
                if (!file.exists()) {
                    finishWithData(eventId,false, "文件不存在", "文件不存在");
                } else {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Caller headers replace the urlencoded and JSON defaults, and empty values
                    // are skipped.
                    if (header != null && header.size() != 0) {
                        for (Object o : header.keySet()) {
                            String key = o.toString();
                            String value = header.getString(key);
                            if(!TextUtils.isEmpty(value))
                                headers.put(key, value);
                        }
                    } else {
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        headers.put("Accept", "application/json,text/javascript,*/*;q=0.01");
                    }
                    // Set after the caller's headers, so it replaces any Authorization value they
                    // supplied.
                    headers.put("Authorization",token);   //添加鉴权
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    try {
                        String mimeType = FileUtils.getMimeType(file.getAbsolutePath());
                        builder.addFormDataPart("upload", file.getName(), RequestBody.create(MediaType.parse(mimeType), file));
                        // Each top-level key of the formData JSON string becomes a text part, with
                        // its value as optString renders it.
                        org.json.JSONObject objects = new org.json.JSONObject(TextUtils.isEmpty(formData) ? "{}" : formData);
                        Iterator it = objects.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            String value = objects.optString(key);
                            builder.addFormDataPart(key, value);
                        }
                        builder.setType(MediaType.parse("multipart/form-data"));

                        HttpResponse req =  AppContext.getInstance().getNetworkClient().requestWithBody(url, "post", builder.build(), headers, null);
                        if(req.isSuccessful()){
                            String body = req.getBodyText();
                            finishWithData(eventId,true, body, body);
                        } else if (!retried && req.getStatusCode() == 403) {
                            //需要重新获取鉴权,重试3次
                            token = AuthTokenFetcher.getAuthToken( tokenUrl, 3);
                            // Reached only on the first attempt after a 403. The token is fetched
                            // again and, if it is non-empty, the upload repeats once with retried
                            // set to true, so a second 403 falls into the failure branch below.
                            // Example: 403 then 200 reports success, while 403 then 403 reports
                            // 上传失败:code=403.
                            if(TextUtils.isEmpty(token)){
                                finishWithData( eventId,false, "上传失败:code="+req.getStatusCode(), "");
                            }else
                                uploadFileWithRetry(true);
                        }else{
                            finishWithData(eventId, false, "上传失败:code="+req.getStatusCode(), "");
                        }
                    } catch (Exception e) {
                        // Exceptions, including malformed formData JSON, end with the exception's
                        // message.
                        finishWithData(eventId, false, "上传失败:"+e.getMessage(), "上传失败");
                        e.printStackTrace();
                    }
                }
            }
        }else{
            finish2( eventId,false, null);
            return;
        }
    }


}
