/*
 * Previews a document through TbsUtil on a background thread. execute stores the params, url and
 * callbackId and queues this Runnable. run downloads a network url into the app cache and previews
 * the saved copy, or previews any other url directly. It then reports success, or a download or
 * save failure, through finishWithData.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.net.Uri;

import java.io.File;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpbase.views.loading.ECPLoadingHelper;
import com.symetor.ecpmobile.tbsview.TbsUtil;

import task.BackgroundExecutor;

import app.files.AppUtil;
import app.files.FileUtils;
import app.files.JsonUtils;

import net.HttpResponse;

import app.config.AppContext;

// 预览文件
public class CMDopenOffice extends BaseCommand implements Runnable {

    private String url;
    private String callbackId;
    private JSONObject params;

    @Override
    public JSONObject execute(JSONObject params, int viewId, String callbackId) {
        this.params = params;
        url = JsonUtils.getString(params, "url");
        this.callbackId = callbackId;

        BackgroundExecutor.getInstance().execute(this);

        return buildResult(true, "");
    }

    @Override
    public void run() {
        // A loading indicator is shown only around the download and hidden before the response is
        // checked.
        if (AppUtil.isNetworkUrl(url)) {
            ECPLoadingHelper.show(bridge.getActivity(), "正在下载文件中...");
            HttpResponse response = AppContext.getInstance().getHttpClient().fetch(url, "get", null, null, null);
            ECPLoadingHelper.hide();
            if (response.isSuccessful()) {
                String cachePath = AppContext.getInstance().getCacheDir().getAbsolutePath();
                // Only the file name of the final path segment is kept, so a URL whose path ends
                // in /docs/a.pdf saves to a.pdf in the cache dir. A URL with no last segment
                // yields the name null.
                String targetPath = cachePath + "/" + new File(String.valueOf(Uri.parse(url).getLastPathSegment())).getName();
                if (FileUtils.writeBytesAppend(targetPath, response.getBody(), false)) {
                    // The boolean true marks a downloaded local file, while the direct branch
                    // passes false together with the original url.
                    TbsUtil.preViewFile(bridge.getActivity(), JsonUtils.getString(params, "userName"), JsonUtils.getString(params, "userCode"), true, targetPath);
                    finishWithData(callbackId, true, "", "");
                } else {
                    finishWithData(callbackId, false, "文件保存失败", "");
                }
            } else {
                finishWithData(callbackId, false, "文件下载失败", "");
            }
        } else {
            TbsUtil.preViewFile(bridge.getActivity(), JsonUtils.getString(params, "userName"), JsonUtils.getString(params, "userCode"), false, url);
            finishWithData(callbackId, true, "", "");
        }
    }
}
