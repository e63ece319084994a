/*
 * Runs one file operation, named by the operation field of the JSON string in jsonArgs, over a
 * list of source/dest tasks on a background thread. execute parses the arguments into shared
 * fields and returns success at once. run then applies the operation to each task in order. It
 * posts a JSON array of per-task result flags, one entry per task at the same index, through
 * finishWithData.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import task.BackgroundExecutor;

import app.files.FileUtils;
import app.files.JsonUtils;

import java.io.File;

/**
 * [文件或目录操作：删除、拷贝、改名（移动）、创建目录]
 */
public class CMDfileOperation extends BaseCommand implements Runnable {

    private JSONObject args;
    private JSONArray tasks;
    private String operation;
    private String resultEventId;

    @Override
    public JSONObject execute(JSONObject jsonObject, int id, String eventId) {
        // The eventId passed to execute is where the final result array is posted.
        this.resultEventId = eventId;

        this.args = JSON.parseObject(JsonUtils.getString(jsonObject, "jsonArgs"));
        this.operation = JsonUtils.getString(this.args, "operation");
        this.tasks = this.args.getJSONArray("tasks");

        BackgroundExecutor.getInstance().execute(this);
        return buildResult(true, null);
    }

    public void run() {

        // Reports a parameter error instead of a result array when the parsed arguments or the
        // task list are null.
        if (this.args == null || this.tasks == null) {
            finishWithMessage(this.resultEventId, false, "参数错误");
            return;
        }
        JSONArray results = new JSONArray();
        // Each task adds exactly one entry to results, even when it fails or the operation is not
        // recognised.
        for (int i = 0; i < this.tasks.size(); i++) {
            JSONObject task = this.tasks.getJSONObject(i);
            String source = task.getString("source");
            String dest = task.getString("dest");

            JSONObject result = new JSONObject();

            // A null or blank source fails that task before any file call is made.
            if (source == null || source.trim().length() == 0) {
                result.put("result", false);
                results.add(result);
                continue;
            }

            if ("FO_MOVE".equals(this.operation)) {
                // A move is a copy followed by a recursive delete of the source. The entry is true
                // once the copy succeeds, whatever the delete returns.
                boolean success = FileUtils.isInAppStorage(source) && FileUtils.isInAppStorage(dest) && FileUtils.copyFile(source, dest);
                if (success) {
                    FileUtils.deleteRecursively(new File(source));
                    result.put("result", true);
                } else {
                    result.put("result", false);
                }
            } else if ("FO_COPY".equals(this.operation)) {
                // Only dest is checked against app storage here. Unlike move and delete, source is
                // not checked.
                boolean success = FileUtils.isInAppStorage(dest) && FileUtils.copyFile(source, dest);
                if (success) {
                    result.put("result", true);
                } else {
                    result.put("result", false);
                }
            } else if ("FO_DELETE".equals(this.operation)) {
                boolean success = FileUtils.isInAppStorage(source) && FileUtils.deleteRecursively(new File(source));
                if (success) {
                    result.put("result", true);
                } else {
                    result.put("result", false);
                }
            } else if ("FO_RENAME".equals(this.operation)) {
                boolean success = FileUtils.isInAppStorage(source) && FileUtils.isInAppStorage(dest) && FileUtils.moveFile(source, dest);
                if (success) {
                    result.put("result", true);
                } else {
                    result.put("result", false);
                }
            } else if ("FO_MKDIR".equals(this.operation)) {
                // Neither makeDir nor fileExists below is preceded by an app storage check.
                boolean success = FileUtils.makeDir(source);
                if (success) {
                    result.put("result", true);
                } else {
                    result.put("result", false);
                }
            } else if ("FO_DIR".equals(this.operation)) {
                // The entry records only whether source exists.
                boolean success = FileUtils.fileExists(source);
                if (success) {
                    result.put("result", true);
                } else {
                    result.put("result", false);
                }
            }
            // With an operation name outside the six handled, this adds an empty object with no
            // result key.
            results.add(result);
        }

        // The same serialised array is passed as both the message and the data argument.
        finishWithData(this.resultEventId, true, results.toString(), results.toString());
    }
}
