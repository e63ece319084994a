/*
 * Reports total and free storage sizes as a JSON object.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.files.FileUtils;

public class CMDgetStorageAvailableSize extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String callbackId) {
        // A total of zero or less is treated as unavailable and returns failure with empty data,
        // so the free size is never reported alone.
        if (FileUtils.getTotalStorageSize() <= 0L) {
            return buildResult(false, "");
        }
        JSONObject info = new JSONObject();
        info.put("total", Long.valueOf(FileUtils.getTotalStorageSize()));
        info.put("free", Long.valueOf(FileUtils.getFreeStorageSize()));
        return buildResult(true, info.toString());
    }
}
