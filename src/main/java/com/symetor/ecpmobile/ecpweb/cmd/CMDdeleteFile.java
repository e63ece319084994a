/*
 * Reads srcFile from params and deletes it through FileUtils.deleteRecursively, returning the
 * boolean outcome through buildResult with no data.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.files.FileUtils;
import app.files.JsonUtils;

import java.io.File;

public class CMDdeleteFile extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {

        String srcFile = JsonUtils.getString(params, "srcFile");

        // The path being deleted must itself pass isInAppStorage; null or whitespace-only values
        // return false without deleting anything.
        if (srcFile == null || srcFile.trim().length() == 0 || !FileUtils.isInAppStorage(srcFile)) {
            return buildResult(false, null);
        }

        boolean result = FileUtils.deleteRecursively(new File(srcFile));

        return buildResult(result, null);
    }

}
