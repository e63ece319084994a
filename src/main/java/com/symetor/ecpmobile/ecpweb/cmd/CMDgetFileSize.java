/*
 * Returns the size that FileUtils.getFileSize reports for fullPath as a decimal string. A blank
 * path gives a failed result with an empty string.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.files.AppUtil;
import app.files.FileUtils;
import app.files.JsonUtils;

/**
 * [获得文件的大小]
 */
public class CMDgetFileSize extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject jsonObject, int id, String eventId) {
        String fullPath = JsonUtils.getString(jsonObject, "fullPath");

        if (AppUtil.isBlank(fullPath)) {
            return buildResult(false, "");
        }
        long fileSize = FileUtils.getFileSize(fullPath);

        return buildResult(true, fileSize + "");
    }
}
