/*
 * Opens a document for the web page: a URL is downloaded on a background thread, written to the
 * download directory and previewed, while any other value is previewed directly as a local path.
 * execute only stores the request in fields and queues this object on BackgroundExecutor, so it
 * returns success at once. The real outcome reaches the page later through finishWithData under
 * the same callback id.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpbase.views.loading.ECPLoadingHelper;
import com.symetor.ecpmobile.tbsview.TbsUtil;

import task.BackgroundExecutor;

import app.config.AppContext;
import app.files.AppUtil;
import app.files.FileUtils;
import app.files.JsonUtils;
import app.secure.CryptoUtils;

import net.HttpResponse;

public class CMDopenPDFMob extends BaseCommand implements Runnable{

    /**
     * Kept whole because run later reads userName and userCode from it for the preview call.
     */
    private JSONObject params8;
    private  String fileUri;
    String  callbackId;

    @Override
    public JSONObject execute(JSONObject params, int webId, String eventId) {
        params8 = params;
        fileUri  = JsonUtils.getString(params, "fileUri");
        callbackId  = eventId;
        BackgroundExecutor.getInstance().submit(this);
        return buildResult(true, null);
    }

    @Override
    public void run() {
        // Only URLs take the download branch; anything else goes to the previewer unchanged, with
        // the flag false.
        if (AppUtil.isUrl(fileUri)) {
            ECPLoadingHelper.show(ActivityProvider.getActivity(), "正在下载中...");
            HttpResponse req =  AppContext.getInstance().getNetworkClient().fetch(fileUri, "get", null, null, null);
            if (req.isSuccessful()) {
                String suffix = FileUtils.getFileExtension(Uri.parse(fileUri).getPath());
                if (!suffix.contains(".")) suffix = ".pdf";
                // The name is CryptoUtils.md5 of the full URL plus the suffix, so one URL always
                // maps to one file in the download directory. When the extension taken from the
                // URI path has no dot, .pdf is used instead.
                String new_filename = AppContext.getInstance().getDownloadDir().getAbsolutePath()
                        + "/" + CryptoUtils.md5(fileUri)  + suffix;
                if(FileUtils.writeBytesAppend(new_filename, req.getBody(), false)){
                    TbsUtil.preViewFile(ActivityProvider.getActivity(),JsonUtils.getString(params8,"userName"),JsonUtils.getString(params8,"userCode"),true,new_filename);
                    finishWithData( callbackId, true, "","");
                }else{
                    finishWithData( callbackId, false, "文件保存失败","");
                }
            }else{
                finishWithData( callbackId, false, "文件下载失败","");
            }
            // Reached after the success, save-failure and download-failure results alike, so the
            // loading view shown above is dismissed in each of those cases.
            ECPLoadingHelper.hide();
        }else{
            TbsUtil.preViewFile(ActivityProvider.getActivity(),JsonUtils.getString(params8,"userName"),JsonUtils.getString(params8,"userCode"),false,fileUri);

            finishWithData( callbackId, true, "","");
        }
    }
}
