/*
 * Opens a local file in another app. It first copies the file into the external Documents folder
 * under a random 7-character prefix, then fires an ACTION_VIEW intent. execute checks the file,
 * makes the copy, and picks a MIME type from the suffix of the original path. createViewIntent
 * builds the intent around a URI from AppUtil.getUriForFile. A missing file, a failed copy or any
 * throwable while launching each returns false with a message.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import com.alibaba.fastjson.JSONObject;

import app.files.AppUtil;
import app.files.FileUtils;
import app.files.JsonUtils;
import app.files.RandomUtil;

import java.io.File;

//该方法用于打开文件
//打开成功，result 字段应返回 true ，否则应返回false
//path：文件路径
public class CMDopenExtFile extends BaseCommand {

    /**
     * Builds the view intent. On API 24 and later it also grants read access on the URI, so the
     * receiving app can open it.
     */
    private Intent createViewIntent(File file, String type) {
        Uri uri = AppUtil.getUriForFile(bridge.getActivity(), file);
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= 24) {
            // Installs a VmPolicy built from an empty builder, which replaces whatever VM policy
            // was active for the process.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(
                uri,
                type
        );
        return intent;
    }

    @Override
    public JSONObject execute(JSONObject params, int viewId, String callbackId) {
        String path = JsonUtils.getString(params, "path");
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            // The target is the Documents folder plus seven random characters followed by the
            // original name. A repeat open of the same file therefore normally lands on a
            // different path.
            String targetPath = FileUtils.getFileInExternalStorage(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                    + File.separator
                    + RandomUtil.randomString(7)
                    + file.getName();
            boolean b = FileUtils.copyFile(file.getAbsolutePath(), targetPath);
            if (b) {
                // From here on the copy, not the original, is what gets opened.
                file = new File(targetPath);
            } else {
                return buildResult(false, "处理文件失败");
            }
        } else {
            return buildResult(false, "文件不存在");
        }

        try {
            if (
                    path.endsWith("m4a") ||
                            path.endsWith("mp3") ||
                            path.endsWith("mid") ||
                            path.endsWith("xmf") ||
                            path.endsWith("ogg") ||
                            path.endsWith("wav")) {

                Intent intent = createViewIntent(file, "audio/*");
                intent.putExtra("oneshot", 0);
                intent.putExtra("configchange", 0);
                bridge.getActivity().startActivity(intent);
            } else if (
                    path.endsWith("3gp") ||
                            path.endsWith("mp4")) {
                Intent intent = createViewIntent(file, "video/*");
                intent.putExtra("oneshot", 0);
                intent.putExtra("configchange", 0);
                bridge.getActivity().startActivity(intent);
            } else if (
                    path.endsWith("jpg") ||
                            path.endsWith("gif") ||
                            path.endsWith("png") ||
                            path.endsWith("jpeg") ||
                            path.endsWith("bmp")) {
                Intent intent = createViewIntent(file, "image/*");
                intent.addCategory("android.intent.category.DEFAULT");
                bridge.getActivity().startActivity(intent);
            } else if (
                    path.endsWith("apk")) {
                Intent intent = createViewIntent(file, "application/vnd.android.package-archive");
                bridge.getActivity().startActivity(intent);
            } else if (
                    path.endsWith("ppt") ||
                            path.endsWith("pptx")) {
                Intent intent = createViewIntent(file, "application/vnd.ms-powerpoint");
                intent.addCategory("android.intent.category.DEFAULT");
                bridge.getActivity().startActivity(intent);
            } else if (
                    path.endsWith("xls") ||
                            path.endsWith("xlsx")) {
                Intent intent = createViewIntent(file, "application/vnd.ms-excel");
                intent.addCategory("android.intent.category.DEFAULT");
                bridge.getActivity().startActivity(intent);
            } else if (
                    path.endsWith("doc") ||
                            path.endsWith("docx")) {
                Intent intent = createViewIntent(file, "application/msword");
                intent.addCategory("android.intent.category.DEFAULT");
                bridge.getActivity().startActivity(intent);
            } else if (
                    path.endsWith("pdf")) {
                Intent intent = createViewIntent(file, "application/pdf");
                intent.addCategory("android.intent.category.DEFAULT");
                bridge.getActivity().startActivity(intent);
            } else if (
                    path.endsWith("html")) {
                Intent intent = createViewIntent(file, "text/html");
                intent.addCategory("android.intent.category.DEFAULT");
                bridge.getActivity().startActivity(intent);
            } else if (
                    path.endsWith("txt")) {
                Intent intent = createViewIntent(file, "text/plain");
                intent.addCategory("android.intent.category.DEFAULT");
                bridge.getActivity().startActivity(intent);
            } else {
                Intent intent = createViewIntent(file, "*/*");
                intent.addCategory("android.intent.category.DEFAULT");
                bridge.getActivity().startActivity(intent);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return buildResult(false, "打开文件失败");
        }

        return buildResult(true, null);
    }
}
