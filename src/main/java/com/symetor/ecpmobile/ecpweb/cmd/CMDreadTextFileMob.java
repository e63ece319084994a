/*
 * Returns a file's text to the page after resolving the given path through
 * WebLauncher.resolvePath. Empty text is treated like a read failure, so an empty file also
 * reports 读取文件失败.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.files.FileUtils;
import app.files.JsonUtils;

import webbridge.WebLauncher;

public class CMDreadTextFileMob extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int webId, String eventId) {

        String filepath = JsonUtils.getString(params, "filepath");
        filepath = WebLauncher.resolvePath(filepath, false);

        String text = FileUtils.readTextFile(filepath);
        if (TextUtils.isEmpty(text)) {
            return buildResult(false, "读取文件失败");
        } else {
            return buildResult(true, text);
        }
    }


}
