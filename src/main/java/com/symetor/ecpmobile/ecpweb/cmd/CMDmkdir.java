/*
 * Creates the directory named by dir through FileUtils.makeDir and reports its boolean outcome. A
 * null or blank dir fails without calling it.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.files.FileUtils;

//创建文件夹
public class CMDmkdir extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int viewId, String callbackId) {
        String dir = params.getString("dir");
        if (dir == null || dir.trim().length() == 0) {
            return buildResult(false, null);
        }

        return buildResult(FileUtils.makeDir(dir), null);
    }
}
