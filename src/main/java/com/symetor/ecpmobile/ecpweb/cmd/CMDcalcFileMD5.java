/*
 * Computes a file's MD5 on a background thread and reports it through finish2, while execute
 * returns at once.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import task.BackgroundExecutor;

import app.files.JsonUtils;
import app.secure.CryptoUtils;

import java.io.File;

public class CMDcalcFileMD5 extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject params, int level, final String callbackId) {
        final String path = JsonUtils.getString(params, "filePath");
        // An empty path or a missing file is reported both through finish2 and as a failed return
        // value, and no hashing starts.
        if (TextUtils.isEmpty(path)) {
            finish2(callbackId, false, "路径参数为空");
            return buildResult(false, "");
        }
        final File file = new File(path);
        if (!file.exists()) {
            finish2(callbackId, false, "文件不存在");
            return buildResult(false, "");
        }
        BackgroundExecutor.getInstance().submit(new Runnable() {

            @Override
            public void run() {
                String result = CryptoUtils.md5File(file);
                // An empty hash result counts as failure, with an empty message.
                if (TextUtils.isEmpty(result)) {
                    finish2(callbackId, false, "");
                } else {
                    finish2(callbackId, true, result);
                }
            }
        });
        // Success here only means the hashing was queued.
        return buildResult(true,"");
    }

}
