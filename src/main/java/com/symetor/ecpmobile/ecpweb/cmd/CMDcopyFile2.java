/*
 * Reads srcFile and targetFile from params, checks them, then copies with FileUtils.copyFile and
 * returns its boolean outcome through buildResult with no data.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.files.FileUtils;
import app.files.JsonUtils;

public class CMDcopyFile2 extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {

        String srcFile = JsonUtils.getString(params, "srcFile");
        String targetFile = JsonUtils.getString(params, "targetFile");

        // Null or trimmed-empty names are rejected, as is a targetFile that fails isInAppStorage;
        // in those cases nothing is copied and the result is false.
        if (srcFile == null || srcFile.trim().length() == 0 || targetFile == null || targetFile.trim().length() == 0 || !FileUtils.isInAppStorage(targetFile)) {
            return buildResult(false, null);
        }

        boolean result = FileUtils.copyFile(srcFile, targetFile);

        return buildResult(result, null);
    }

}
