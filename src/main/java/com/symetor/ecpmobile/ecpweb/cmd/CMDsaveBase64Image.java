/*
 * Decodes a Base64 image string from the command parameters and writes the bytes to a file inside
 * app storage. It validates the path first and reports success with the saved path, or failure
 * with an error text.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import app.files.AppUtil;
import app.files.FileUtils;
import app.files.JsonUtils;

import java.io.File;

public class CMDsaveBase64Image extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject param, int fromReqId, String fromClassName) {
        String data = JsonUtils.getString(param,"imgEncodeByBase64");
        String path = JsonUtils.getString(param, "saveFullPath");
        if (AppUtil.isEmpty(data) || AppUtil.isEmpty(path) || !FileUtils.isInAppStorage(path)) {
            return buildResult(false, "invalid args");
        }

        File f = new File(path);
        String fileName = f.getName();
        String savePath = f.getParent();
        // A name without a dot, such as "pic", fails, while "pic.png" passes. A bare name whose
        // parent is null also fails.
        if (AppUtil.isEmpty(fileName) || AppUtil.isEmpty(savePath) ||
                fileName.indexOf(".") == -1) {
            return buildResult(false, "invalid args");
        }

        boolean saveSuc;
        try {
            // 去掉base64的头
            data = data.replaceAll("^data:image/[a-zA-Z]+;base64,", "");
            // Malformed Base64 throws IllegalArgumentException, which the catch below turns into a
            // failure result.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);

            saveSuc = FileUtils.writeFileInDir(savePath, fileName, bytes);

        } catch (Exception ex){
            ex.printStackTrace();
            return buildResult(false, ex.toString());
        }
        // A failed write still returns the path, paired with false.
        return buildResult(saveSuc, path);
    }
}
