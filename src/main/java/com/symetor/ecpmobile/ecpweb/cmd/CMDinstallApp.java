/*
 * Installs an APK from a local path or a network URL, working on a background thread and reporting
 * through the callback id stored by execute. run handles a local file directly. For a URL,
 * downloadApk starts a download with this command as both transfer and progress listener.
 * onBytesReceived then updates the loading text, and onProgress either opens the install dialog or
 * reports failure. The url and callbackId fields are set in execute and read later by run and the
 * listener callbacks.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;
import com.symetor.ecpmobile.ecpbase.views.loading.ECPLoadingHelper;

import task.BackgroundExecutor;

import app.files.AppUtil;
import app.files.FileUtils;
import app.files.IntentUtils;
import app.files.JsonUtils;
import app.files.ToastUtils;

import dialog.AlertDialogHelper;

import java.io.File;

import app.config.AppContext;

import tls.ProgressListener;
import tls.TransferListener;

/**
 * 安装App
 */
public class CMDinstallApp extends BaseCommand implements TransferListener, ProgressListener , Runnable {

    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        this.callbackId = eventId;
        url = JsonUtils.getString(params, "url");
        BackgroundExecutor.getInstance().execute(this);
        return buildResult(true, "");
    }

    @Override
    public void run() {
        // A missing or empty url fails at once with a fixed message.
        if (TextUtils.isEmpty(url)) {
            sendCallback(callbackId, false, "\u5e94\u7528\u8def\u5f84\u53c2\u6570\u4e3a\u7a7a");
            return;
        }
        if (AppUtil.isNetworkUrl(url)) {
            downloadApk();
        } else {
            File file = new File(url);
            // An existing local file starts installation and reports success right away, and a
            // missing one reports failure.
            if (file.exists()) {
                IntentUtils.installApk(ECPBaseApplication.getInstance().getCurrentActivity(), file);
                sendCallback(callbackId, true, "");
            } else {
                sendCallback(callbackId, false, "\u5b89\u88c5\u5305\u4e0d\u5b58\u5728");
            }
        }
    }

    /**
     * 下载apk
     */
    public void downloadApk() {
        // The APK is saved in the download directory under a generated name ending in ".apk".
        String apkPath = FileUtils.getDownloadDir().getAbsolutePath() + File.separator + FileUtils.generateFileName() + ".apk";
        ECPLoadingHelper.show(webManager.getActivity(), "\u6b63\u5728\u4e0b\u8f7d\u4e2d...");
        AppContext.getInstance().getHttpClient().download(url, "get", apkPath, this, this);
    }

    @Override
    public void onProgress(String sId, String sUrlPath, int state) {
        // Loading is hidden on every progress callback. Only states 3 and 4 do anything more.
        ECPLoadingHelper.hide();
        if (state == 3) {
            // State 3 opens the dialog with the path given by the callback, not the one built in
            // downloadApk.
            showInstallDialog(sUrlPath);
        } else if (state == 4) {
            ToastUtils.showToast(webManager.getActivity(), "\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            sendCallback(callbackId, false, "\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
        }
    }

    @Override
    public void onBytesSent(int nProgress, long nByteSent, long nByteTotal) {}

    @Override
    public void onBytesReceived(int nProgress, long nByteReceive, long nByteTotal) {
        // The loading text is a fixed prefix followed by the percentage, such as 40%.
        ECPLoadingHelper.show(webManager.getActivity(), "\u4e0b\u8f7d\u5b8c\u6210" + nProgress + "%");
    }

    String url;
    String callbackId;
    /**
     * 弹出是否立即安装的对话框
     *
     * @param apkPath 安装包路径
     */
    private void showInstallDialog(final String apkPath) {
        // The dialog is built on the UI thread through BackgroundExecutor.
        BackgroundExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ECPLoadingHelper.hide();
                    AlertDialogHelper.showConfirmDialog(ECPBaseApplication.getInstance().getCurrentActivity(), "\u4e0b\u8f7d\u5b8c\u6210",
                            "\u662f\u5426\u7acb\u5373\u5b89\u88c5", "\u53d6\u6d88", "\u5b89\u88c5",
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // -1 is the positive ("install") button
                            if (which == -1) {
                                // Only the positive button installs and sends success. Cancelling
                                // sends no callback.
                                IntentUtils.installApk(ECPBaseApplication.getInstance().getCurrentActivity(), new File(apkPath));
                                CMDinstallApp command = CMDinstallApp.this;
                                command.sendCallback(command.callbackId, true, " ");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
