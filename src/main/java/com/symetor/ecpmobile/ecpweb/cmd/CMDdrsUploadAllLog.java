/*
 * Zips the application log directory and uploads the archive on background threads, reporting each
 * outcome to the page through the eventID callback. execute only validates the request, stores it
 * in fields and queues run. uploadAllLog then zips the logs and chains two background tasks. The
 * first fetches an authorization token into a field, and the second sends the archive as multipart
 * form data. After a confirmed upload, both the archive and the log directory are deleted.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.tasks.BackgroundTask;
import task.BackgroundExecutor;

import app.files.FileUtils;
import app.files.JsonUtils;
import app.files.RandomUtil;
import app.voice.AuthTokenFetcher;
import app.config.AppContext;

import net.HttpResponse;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传全部日志文件
 */
public class CMDdrsUploadAllLog extends BaseCommand implements Runnable {

    private String userId;
    private String tenantId = "";
    /**
     * Callback id for every later finish2 call. It is set in execute and read on the background
     * threads.
     */
    private String eventId2 = "";
    private String uploadUrl;//上传地址
    private String tokenUrl;//获取token地址
    /**
     * Written by the token task and read by uploadLog in the following task, so the tasks must run
     * in that order.
     */
    private String authToken;//秘钥

    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {
        // Parameters are checked in the order userId, tenantId, tokenUrl, url. The first missing
        // or empty one fails with its own name in the message, and nothing is queued.
        userId = params.getString("userId");
        if (TextUtils.isEmpty(userId)) {
            return buildResult(false, "userId" + "不能为null");
        }
        tenantId = params.getString("tenantId");
        if (TextUtils.isEmpty(tenantId)) {
            return buildResult(false, "tenantId" + "不能为null");
        }

        tokenUrl = params.getString("tokenUrl");
        if (TextUtils.isEmpty(tokenUrl)) {
            return buildResult(false, "tokenUrl" + "不能为null");
        }

        uploadUrl = params.getString("url");
        if (TextUtils.isEmpty(uploadUrl)) {
            return buildResult(false, "url" + "不能为null");
        }
        eventId2 = JsonUtils.getString(params, "eventID");
        //线程执行
        BackgroundExecutor.getInstance().execute(this);

        return buildResult(true, "");
    }

    @Override
    public void run() {
        uploadAllLog();
    }

    /**
     * 上传日志文件
     */
    public void uploadAllLog() {

        String logPath = AppContext.getInstance().getLogDir().getAbsolutePath();
        File logfile = new File(logPath);

        //文件目录不存在
        if (!logfile.exists()) {
            // A missing log directory ends the run before any zip is made.
            finish2(eventId2, false, "日志不存在,上传失败");
            return;
        }

        int len = 3;//设置默认长度
        // With len 3, userId "u1" gives an archive named like "u1_abc.zip" in the zip directory.
        // The random suffix makes a name clash between uploads unlikely.
        String srand = RandomUtil.randomString(len);
        //获取压缩路径
        String zipLogPath = AppContext.getInstance().getZipDir().getAbsolutePath() + File.separator + userId + "_" + srand + ".zip";
        boolean ziped = FileUtils.zipFolder(logPath, zipLogPath);

        if (!ziped) {

            finish2(eventId2, false, "日志压缩失败");
            return;
        }
        final File zipFile = new File(zipLogPath);
        // An archive that is missing or zero bytes long after zipping counts as a failure, and
        // nothing is uploaded.
        if (!zipFile.exists() || zipFile.length() <= 0) {

            finish2(eventId2, false, "压缩日志不存在,上传失败");
        } else {

            //获取秘钥并上传文件
            new BackgroundTask() {
                @Override
                public Object compute(Object task) throws Exception {


                    // The token is kept in authToken, which uploadLog later sends as the
                    // Authorization header.
                    authToken = AuthTokenFetcher.getAuthToken(tokenUrl, 3);



                    return authToken;
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            }.then(new BackgroundTask() {
                @Override
                public Object compute(Object task) throws Exception {


                    File file;
                    file = new File(zipLogPath);
                    boolean result = uploadLog(uploadUrl, file);

                    if (result) {
                        finish2(eventId2, true, "日志上传成功");
                        // Files are deleted only after success is reported. On failure, the
                        // archive and the logs stay on disk.
                        FileUtils.deleteRecursively(file);//删除压缩文件
                        // This removes the whole log directory, not just the files that went into
                        // the archive.
                        FileUtils.deleteRecursively(AppContext.getInstance().getLogDir().getAbsoluteFile());//删除文件夹
                    } else {
                        finish2(eventId2, false, "日志上传失败");
                    }


                    return null;
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            }).start();


        }

    }

    /**
     * 日志上传的HTTP请求处理
     */
    private boolean uploadLog(final String url, File upload) {

        MultipartBody.Builder body = new MultipartBody.Builder();


        String mediaType = FileUtils.getMimeType(upload.getAbsolutePath());

        // The form carries a fixed systemId, the tenantId and userId, and the archive under the
        // part name upload. The archive's MIME type is taken from its path.
        body.addFormDataPart("systemId", "DBRECCLOUD");
        body.addFormDataPart("tenantId", tenantId);
        body.addFormDataPart("userId", userId);
        body.addFormDataPart("upload", upload.getName(),
                RequestBody.create(MediaType.parse(mediaType), upload));

        body.setType(MediaType.parse("multipart/form-data"));

        Map<String, String> header = new HashMap<>();
        header.put("Authorization", authToken);
        HttpResponse response2 = AppContext.getInstance().getHttpClient().upload(
                url, "post", body.build(),
                header, null,
                30000, 30000, 30000);

        // Success needs three things: a successful response, status 200 or 201, and a non-null
        // JSON body.
        if (!response2.isSuccessful()) {
            return false;
        }
        boolean result = false;

        if (response2.getStatusCode() == 201 || response2.getStatusCode() == 200) {
            result = response2.getJsonBody() != null;
        }

        return result;

    }

}
