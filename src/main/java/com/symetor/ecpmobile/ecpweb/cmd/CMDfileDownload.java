/*
 * Downloads a URL to a local file on a background thread. execute stores the arguments and returns
 * success at once, while run fetches and saves. The real outcome is posted later through
 * finishWithData to the eventId taken from the arguments, not to execute's own eventId parameter.
 * Transfer callbacks post percentages to a separate progressID event.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import task.BackgroundExecutor;

import app.files.FileUtils;
import app.files.JsonUtils;

import net.HttpResponse;

import app.config.AppContext;

import tls.TransferListener;

import java.io.File;

/**
 * [执行文件下载]
 */
public class CMDfileDownload extends BaseCommand implements Runnable, TransferListener {

    /**
     * Filled in run before the fetch starts, so onBytesSent can read savePath and progressId
     * during the transfer.
     */
    private String url;
    private String savePath;
    private String resultEventId;
    private String progressId;

    private JSONObject params;

    @Override
    public JSONObject execute(JSONObject argObj, int callbackId, String eventId) {
        // Kept on the instance because run reads it later on the executor thread.
        this.params = argObj;
        BackgroundExecutor.getInstance().execute(this);
        return buildResult(true, "");
    }

    @Override
    public void run() {

        url = JsonUtils.getString(params, "url");
        savePath = JsonUtils.getString(params, "fileName");
        resultEventId = JsonUtils.getString(params, "eventId");
        progressId = JsonUtils.getString(params, "progressID");
        boolean isForce = JsonUtils.getBoolean(params, "isForce");

        // Without isForce, only an existing file with nonzero length skips the download, so a
        // zero-byte leftover is fetched again.
        if (!isForce) {
            File file = new File(savePath);
            if (file.exists() && file.length() > 0) {
                finishWithData(resultEventId, false, "下载文件已存在,url=" + url + ",savePath=" + savePath, "");
                return;
            }
        }

        // This command is passed as the transfer listener, so progress callbacks arrive while this
        // call runs.
        HttpResponse respose = AppContext.get().getHttpClient().fetch(url, "get", null, null, this);
        boolean success = respose.isSuccessful();
        if (!success) {
            finishWithData(resultEventId, false, "下载文件失败,url=" + url + ",savePath=" + savePath, "");
            return;
        }
        // The && short-circuits, so nothing is written unless the save path lies inside app
        // storage.
        boolean saveSuccess = FileUtils.isInAppStorage(savePath) && FileUtils.writeBytesAppend(savePath, respose.getBody(), false);
        if (saveSuccess) {
            finishWithData(resultEventId, true, "", "");
        } else {
            finishWithData(resultEventId, false, "保存文件失败", "");
        }
    }

    @Override
    public void onBytesSent(int progress, long bytesSent, long totalBytes) {
        // Each callback posts the file path and integer percent as a JSON string to the progress
        // event.
        JSONObject obj = new JSONObject();
        obj.put("fileName", savePath);
        obj.put("percent", progress);
        finishWithData(progressId, true, obj.toJSONString(), "");
    }

    @Override
    public void onBytesReceived(int status, long bytesReceived, long totalBytes) {
        //not implemented
    }

}
