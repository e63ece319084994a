/*
 * Deletes the application's whole cache directory on a background thread and answers the script
 * caller at once.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import task.BackgroundExecutor;

import app.files.FileUtils;
import app.config.AppContext;

import java.io.File;

public class CMDclearWebviewCache extends BaseCommand implements Runnable {

    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {

        BackgroundExecutor.getInstance().execute(this);

        // Success here only means the deletion was queued. The deletion's own outcome is never
        // reported back.
        return buildResult(true, null);
    }

    @Override
    public void run() {
        File cacheDir = AppContext.getInstance().getCacheDir();
        FileUtils.deleteRecursively(cacheDir);
    }

}
