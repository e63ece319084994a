// Stand-in for the TBS document reader (Tencent X5), whose core is fetched from the vendor's servers at run time and
// so cannot be had here: it hands the file to an installed viewer app (ACTION_VIEW through the app's FileProvider).
package com.symetor.ecpmobile.tbsview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import app.files.AppUtil;
import app.files.FileUtils;

import java.io.File;

public class TbsUtil {

    public static void preViewFile(final Activity activity, String userName, String userCode, boolean downloaded, String path) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(AppUtil.getUriForFile(activity, new File(path)), FileUtils.getMimeType(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
