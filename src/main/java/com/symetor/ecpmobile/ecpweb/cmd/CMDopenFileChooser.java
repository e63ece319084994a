/*
 * Lets the page pick a local file through the system chooser and returns its details
 * asynchronously. execute saves the callbackId, builds an ACTION_GET_CONTENT intent and starts it
 * with request code 2. onActivityResult ignores any other request code and resolves the returned
 * Uri to a path. It then answers through finish2 with the file's name, path, size and extension,
 * or with false and empty data.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.files.FileUtils;
import app.files.JsonUtils;
import app.resources.StringRes;

import java.io.File;

// 弹出文件选择本地文件
public class CMDopenFileChooser extends BaseCommand {

    /**
     * Only the callback from the latest execute is kept, so a second call before a result arrives
     * overwrites the first.
     */
    private String callbackId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 2) {
            return;
        }

        // A cancelled picker, a null Uri, an unresolvable path or a file that no longer exists all
        // report false with empty data.
        if (resultCode == Activity.RESULT_OK && data != null) {

            Uri selectFile = data.getData();
            if (selectFile == null) {
                finish2(callbackId, false, "");
                return;
            }

            String filePath = FileUtils.getPathFromUri(webView.getContext(), selectFile);
            if (TextUtils.isEmpty(filePath)) {
                finish2(callbackId, false, "");
                return;
            }

            // 对返回的文件判断
            File file = new File(filePath);
            if (file.exists()) {
                JSONObject result = new JSONObject();
                String fileName = file.getName();
                result.put("origFileName", fileName);
                result.put("fileName", fileName);
                result.put("filePath", filePath);
                result.put("fileSize", file.length());
                // lastIndexOf returns -1 when there is no dot, so the whole name is returned:
                // notes stays notes, while a.tar.gz gives gz.
                result.put("fileExtension", fileName.substring(fileName.lastIndexOf(".") + 1));

                finish2(callbackId, true, result.toJSONString());
            } else {
                finish2(callbackId, false, "");
            }
        } else {
            finish2(callbackId, false, "");
        }
    }

    @Override
    public JSONObject execute(JSONObject params, int viewId, String callbackId) {
        this.callbackId = callbackId;

        String acceptType = JsonUtils.getStringOrDefault(params, "acceptType", "");

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        String[] types = acceptType.split(",");
        if (TextUtils.isEmpty(acceptType)) {
            intent.setType("image/*");
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        }
        register(this);

        ((Activity) webView.getContext()).startActivityForResult(Intent.createChooser(intent, ((Activity) webView.getContext()).getResources().getString(StringRes.fileChooserTitle)), 2);
        return buildResult(true, "");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
