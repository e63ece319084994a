package webbridge;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpweb.vc.ECPSimpleWebActivity;
import com.symetor.ecpmobile.ecpweb.vc.ECPWebActivity;

import app.files.AppUtil;
import app.files.IntentUtils;
import app.config.AppContext;

import java.io.File;

public class WebLauncher {

    public static String resolveUrl(String url) {
        return resolvePath(url, true);
    }

    public static String resolvePath(String path, boolean asFilePrefix) {
        if (path == null) return null;
        if (AppUtil.isRemoteUrl(path)) return path;
        path = path.trim();

        if (path.startsWith("shellfile://")) {
            if (asFilePrefix) {
                return "file://" + path.replace("shellfile://", "");
            } else {
                return path.replace("shellfile://", "");
            }
        } else if (path.startsWith("shellresource://") || path.startsWith("/ecpweb/page/") || path.startsWith("ecpweb/page/")) {
            path = path.replace("shellresource://", "").replace("/ecpweb/page/", "/").replace("ecpweb/page/", "/");
            if (asFilePrefix) {
                return "file://" + AppContext.getInstance().getResDir().getAbsolutePath() + path;
            } else {
                return AppContext.getInstance().getResDir().getAbsolutePath() + path;
            }
        }

        if (path.contains("://")) return path;

        // A path already starting with the resource dir is kept as is; otherwise it is joined with
        // the platform separator, so a/b.html becomes /data/res/a/b.html.
        if (!path.startsWith(AppContext.getInstance().getResDir().getAbsolutePath()))
            path = AppContext.getInstance().getResDir().getAbsolutePath() + File.separator + path;

        if (asFilePrefix) return "file://" + path;

        return path;
    }

    /**
     * Passes title and url as bundle strings to the simple web activity; the url is not resolved
     * here.
     */
    public static void openSimpleWeb(Context context, String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        IntentUtils.startActivity(context, ECPSimpleWebActivity.class, bundle);
    }

    /**
     * With null webData the activity starts with an empty bundle and no webData entry.
     */
    public static void openWeb(Context context, JSONObject webData) {

        //创建出一个bundel
        Bundle bundle = new Bundle();
        if(webData != null){
            bundle.putString("webData", webData.toJSONString());
        }
        IntentUtils.startActivity(context, ECPWebActivity.class, bundle);
    }

    /**
     * Builds only the display and header keys of the openWebFull layout. leftText is stored as
     * given, even null, whereas openWebFull substitutes a single space.
     */
    public static void openSimpleWeb(Context context, String url,
                                         boolean show, boolean showHeader, String title, String leftText, boolean isJsBack) {
        JSONObject json = new JSONObject();
        json.put("url", url);
        json.put("show", show);
        json.put("showHeader", showHeader);
        //headerConf: header的配置信息
        JSONObject headerConf = new JSONObject();
        headerConf.put("title", title);
        headerConf.put("leftText", leftText);
        //isJsBack:是否强制回退
        if (isJsBack) {
            // The key is written only when isJsBack is true; otherwise it is absent rather than
            // false.
            headerConf.put("leftActionType", "forceclose");
        }
        json.put("headerConf", headerConf);
        //isJsBack:是否强制回退
        json.put("isJsBack", isJsBack);
        openWeb(context, json);
    }

    /**
     * Sets useAnyoffice to true. Down the chain, openWebWithData adds null download data,
     * openWebWithDownload adds false for showCloseWebViewBtn, and the 12-argument openWebWithFlags
     * adds false for showHeaderRightBtn before calling openWebFull.
     */
    public static void openWebWithFlags(Context context, String url, boolean show, boolean showHeader, String title,
                                          String leftText, boolean isJsBack, boolean showloadError, boolean isMiniParam) {

        openWebWithData(context, url, show, showHeader, title, leftText, isJsBack, showloadError, isMiniParam, true);
    }

    public static void openWebWithData(Context context, String url, boolean show, boolean showHeader, String title,
                                       String leftText, boolean isJsBack, boolean showloadError, boolean isMiniParam, boolean useAnyoffice) {
        openWebWithDownload(context, url, show, showHeader, title, leftText , isJsBack, showloadError ,isMiniParam, useAnyoffice, null);
    }

    public static void openWebWithDownload(Context context, String url, boolean show, boolean showHeader, String title,
                                           String leftText, boolean isJsBack, boolean showloadError, boolean isMiniParam,
                                           boolean useAnyoffice, JSONObject downloadData) {
        openWebWithFlags(context, url, show, showHeader, title, leftText, isJsBack, showloadError, isMiniParam, useAnyoffice,false, downloadData);
    }

    public static void openWebWithFlags(Context context, String url, boolean show, boolean showHeader, String title,
                                           String leftText, boolean isJsBack, boolean showloadError, boolean isMiniParam,boolean useAnyoffice,boolean showCloseWebViewBtn, JSONObject downloadData) {
        openWebFull(context, url, show, showHeader, title, leftText, isJsBack, showloadError, isMiniParam, useAnyoffice, false ,showCloseWebViewBtn, downloadData);
    }

    /**
     * The only variant that sets every key and can attach download data.
     */
    public static void openWebFull(Context context, String url, boolean show, boolean showHeader, String title,
                                        String leftText, boolean isJsBack, boolean showloadError, boolean isMiniParam,boolean useAnyoffice,boolean showHeaderRightBtn,boolean showCloseWebViewBtn, JSONObject downloadData) {
        JSONObject json = new JSONObject();
        json.put("url", url);
        json.put("show", show);
        json.put("showHeader", showHeader);
        //headerConf: header的配置信息
        JSONObject headerConf = new JSONObject();
        headerConf.put("title", title);
        // A null leftText is stored as a single space.
        headerConf.put("leftText", leftText == null ? " " : leftText);
        //isJsBack:是否强制回退
        if (isJsBack) {
            headerConf.put("leftActionType", "forceclose");
        }
        json.put("headerConf", headerConf);
        //isJsBack:是否强制回退
        json.put("isJsBack", isJsBack);
        json.put("showloadError",showloadError);
        json.put("isMiniParam",isMiniParam);
        json.put("useAnyoffice",useAnyoffice);
        //是否显示 header 右侧按钮
        json.put("showHeaderRightBtn",showHeaderRightBtn);
        // The key is added only when true, so the activity sees it missing rather than false.
        if(showCloseWebViewBtn){
            json.put("showCloseWebViewBtn",true);
        }
        //创建出一个bundel
        Bundle bundle = new Bundle();
        bundle.putString("webData", json.toJSONString());
        // Download data travels as a separate bundle entry, present only when it is non-null.
        if(downloadData != null ){
            bundle.putString("downloadData", downloadData.toJSONString());
        }
        IntentUtils.startActivity(context, ECPWebActivity.class, bundle);
    }

}
