/*
 * Unzips an archive off the calling thread: execute stores the request JSON, queues this object on
 * BackgroundExecutor and returns success at once; run later reads zipFile, outDir and eventId and
 * reports the result under that eventId.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import task.BackgroundExecutor;

import app.files.FileUtils;
import app.files.JsonUtils;

import java.io.File;

/**<br>
 * 解压文件<br>
 */
public class CMDunzipFile extends BaseCommand implements Runnable {

    /**
     * Set by execute and read by run; each execute call replaces it.
     */
    private JSONObject params = null;

    @Override
    public JSONObject execute(JSONObject joData, int webId, String eventId) {
        this.params = joData;
        BackgroundExecutor.getInstance().execute(this);
        return buildResult(true, null);
    }

    @Override
    public void run() {
        String zipFile = JsonUtils.getString(this.params, "zipFile");
        String outDir = JsonUtils.getString(this.params, "outDir");
        String eventId = JsonUtils.getString(this.params, "eventId");
        if (!new File(zipFile).exists()) {
            finishWithMessage(eventId, false, "文件不存在");
            return;
        }
        File dir = new File(outDir);
        // Only outDir's parent is created here.
        if (!dir.getParentFile().exists()) {
            dir.getParentFile().mkdirs();
        }
        // Unzip is attempted only when outDir is in app storage; otherwise the same failure
        // message is sent.
        if (FileUtils.isInAppStorage(outDir) && FileUtils.unzip(zipFile, outDir)) {
            finishWithMessage(eventId, true, "");
        } else {
            finishWithMessage(eventId, false, "解压文件失败");
        }
    }
}
