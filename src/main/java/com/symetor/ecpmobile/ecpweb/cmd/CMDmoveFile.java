/*
 * Moves the file at the "srcFile" parameter to the "name" path and reports whether it succeeded.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.files.FileUtils;
import app.files.JsonUtils;

// srcFile，name
public class CMDmoveFile extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int viewId, String callbackId) {
        String srcFile = JsonUtils.getString(params, "srcFile");
        String desFile = JsonUtils.getString(params, "name");

        // Short-circuiting means moveFile runs only when both paths pass isInAppStorage; otherwise
        // the result is false without touching files.
        return buildResult(FileUtils.isInAppStorage(srcFile) && FileUtils.isInAppStorage(desFile) && FileUtils.moveFile(srcFile, desFile), null);
    }
}
