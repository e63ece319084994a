/*
 * Handles page loading for an ECPWebview: it serves app-local files and cached HTTP responses in
 * place of network loads, routes custom URL schemes to native actions, and tracks whether the main
 * page failed so the loading view can stay up. setRequestParams gives it the event ID, creator ID,
 * error-display flag and listener that the later callbacks use. onPageStarted resets the failure
 * flag, the two onReceivedError methods set it, and onPageFinished reports the result to
 * ChunkFileManager and decides whether to hide the loading view. Both shouldInterceptRequest
 * overloads go through resolveCachedResponse, and a null answer there falls back to normal WebView
 * loading.
 */
package com.symetor.ecpmobile.ecpweb.internal;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;
import com.symetor.ecpmobile.ecpbase.base.ChunkFileManager;
import com.symetor.ecpmobile.ecpweb.view.ECPWebview;

import app.files.AppUtil;
import app.files.FileUtils;
import app.files.IntentUtils;
import app.files.JsonUtils;
import utils.NetworkUtils;
import app.files.ToastUtils;

import webbridge.StringIds;
import webbridge.WebLauncher;
import webbridge.WebViewListener;

import app.webview.WebResourceUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Set;

import dialog.AlertDialogHelper;

import app.config.AppContext;

import app.logging.Logger;

public class ECPWebViewClient extends WebViewClient {
    private Context context;
    private WebViewListener pageListener;
    /**
     * Reset by onPageStarted and set by either onReceivedError method; onPageFinished reads it.
     */
    private boolean loadFailed;
    private String eventId = "";
    /**
     * -1 when the request parameters hold no creatorID; sent twice in the page-finished message.
     */
    private int creatorId = 0;
    private String cacheDir = "";
    private String resourceDir = "";
    /**
     * Only turns the web_cache log lines on or off. It is re-read from AppContext in
     * setRequestParams.
     */
    private boolean cacheEnabled = true;
    /**
     * Defaults to true through setRequestParams. When false, both error callbacks return at once
     * and a failed page is never marked.
     */
    private boolean showLoadError = false;
    /**
     * Set from the show flag; the next finished page clears the WebView history once and resets
     * it.
     */
    private boolean reloadPending = false;
    /**
     * When true, HTTP requests skip loadCachedResource and go straight to the local-file check.
     */
    private boolean noCache = false;
    private ECPWebview webView;
    /**
     * True when AppContext has no monitor configuration; otherwise taken from that configuration.
     * It gates the monitoring toasts.
     */
    private boolean monitorNetwork = false;

    public ECPWebViewClient(Context context, ECPWebview webView, boolean noCache) {
        this.context = context;
        this.webView = webView;
        this.cacheDir = AppContext.getInstance().getCacheDir().getAbsolutePath();
        this.resourceDir = FileUtils.getAppExternalDir().getAbsolutePath();
        this.noCache = noCache;
        if (AppContext.getInstance().getMonitorConfig() != null) {
            this.monitorNetwork = AppContext.getInstance().getMonitorConfig().isMonitorEnabled();
        } else {
            this.monitorNetwork = true;
        }
    }

    /**
     * 判断url是否为允许读取的媒体文件或本地目录下的资源
     *
     * @param url
     */
    private boolean isCacheableUrl(String url) {
        // Returns false for a null URL. Media extensions are accepted by name alone.
        if (url == null) {
            return false;
        }
        String lUrl = url.toLowerCase();
        if (lUrl.endsWith(".png") || lUrl.endsWith(".jpg") || lUrl.endsWith(".jpeg") || lUrl.endsWith(".gif")
                || lUrl.endsWith(".mp3") || lUrl.endsWith(".mp4") || lUrl.endsWith(".0")) {
            return true;
        }

        url = url.replaceFirst("file://", "");
        String decoded = Uri.decode(url);
        return (isInsideDir(url, cacheDir) && isInsideDir(decoded, cacheDir))
                || (isInsideDir(url, resourceDir) && isInsideDir(decoded, resourceDir));
    }

    private static boolean isInsideDir(String path, String dir) {
        // A null or empty directory skips the canonical-path check and uses a plain prefix test.
        if (dir == null || dir.isEmpty()) {
            return path.startsWith(dir == null ? "" : dir);
        }
        try {
            // Both paths are canonicalised, so "." and ".." segments are resolved before they are
            // compared.
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator keeps sibling names out: with base /data/cache,
            // /data/cache2/x fails and /data/cache/x passes. The directory itself is matched by
            // the equals test.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be canonicalised is treated as outside.
            return false;
        }
    }

    /**
     * 读取url请求的缓存对象
     *
     * @param url
     * @return 缓存的响应, 没有时为null
     */
    private WebResourceResponse resolveCachedResponse(String url, Map<String, String> headers) {
        if (cacheEnabled) {
            Logger.info("web_cache=" + url);
        }

        WebResourceResponse response = null;
        try {
            // Requires "/ecpweb/page" after the start of the URL (index > 0). That part and what
            // follows it is resolved through WebLauncher and served from a local file; the
            // listener is asked first, with the full original URL.
            int index = url.indexOf("/ecpweb/page");
            // 动态资源内部跳转
            if (index > 0) {
                String formatUrl = url.substring(index);
                formatUrl = WebLauncher.resolveUrl(formatUrl);

                if (pageListener != null) {
                    response = pageListener.shouldInterceptRequest(this.webView, url);
                    if (response != null) {
                        return response;
                    }
                }

                response = WebResourceUtils.loadFileResponse(formatUrl);
                if (response != null) {
                    return response;
                }

            }

            // 静态资源缓存读取
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // The mini-program scheme only posts a message; response stays null, so the request
            // falls through to default loading.
            if ("shellminiprogram".equalsIgnoreCase(scheme)) {
                // 打开独立小程序
                final ChunkFileManager chunkCacheManager = ChunkFileManager.getInstance();
                chunkCacheManager.sendMessageDelayed(true, 0, 91246, url);
            } else if ("shellresource".equalsIgnoreCase(scheme)) {
                // 读取本地资源
                String formatUrl = url.substring(16);
                formatUrl = WebLauncher.resolveUrl(formatUrl);

                if (pageListener != null) {
                    response = pageListener.shouldInterceptRequest(this.webView, url);
                    if (response != null) {
                        return response;
                    }
                }

                response = WebResourceUtils.loadFileResponse(formatUrl);
            } else if ("shellfile".equalsIgnoreCase(scheme)) {
                // 读取本地资源
                String formatUrl = url.substring(5);
                if (!isCacheableUrl(formatUrl)) {
                    response = WebResourceUtils.buildErrorResponse();
                } else {
                    if (pageListener != null) {
                        response = pageListener.shouldInterceptRequest(this.webView, url);
                        if (response != null) {
                            return response;
                        }
                    }

                    response = WebResourceUtils.loadFileResponse(formatUrl);
                }
            } else if ("file".equalsIgnoreCase(scheme)) {
                // Plain file URLs pass the same check; anything outside the allowed media types
                // and directories is answered with the error response.
                if (!isCacheableUrl(url)) {
                    response = WebResourceUtils.buildErrorResponse();
                } else {
                    if (pageListener != null) {
                        response = pageListener.shouldInterceptRequest(this.webView, url);
                        if (response != null) {
                            return response;
                        }
                    }
                    response = WebResourceUtils.loadFileResponse(url);
                }
            } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                // Only a warning toast; the request still goes ahead.
                if (monitorNetwork && NetworkUtils.isNetworkMonitored()) {
                    ToastUtils.showToast(ECPBaseApplication.getInstance().getCurrentActivity(), "您的网络可能被监控,请结束操作");
                }
                // 缓存http请求
                if (!noCache) {
                    response = WebResourceUtils.loadCachedResource(url, headers);
                    if (response != null) {
                        return response;
                    }
                }

                String formatUrl = uri.getPath();
                if (isCacheableUrl(formatUrl)) {
                    return WebResourceUtils.loadFileResponse(formatUrl);
                }
            }
        } catch (Throwable e) {
            // Any failure is logged and whatever response exists so far is returned, usually null,
            // which means normal loading.
            Logger.error("处理cache失败", e);
        }

        if (cacheEnabled) {
            Logger.info("web_cache[" + (response != null ? "ok]" : "fail] ") + url);
        }

        return response;
    }

    /**
     * 设置请求参数
     *
     * @param params
     * @param show
     */
    public void setRequestParams(JSONObject params, boolean show, WebViewListener pageListener, boolean noCache) {
        // Must run before a page loads, because eventId, creatorId, showLoadError and pageListener
        // are read only from these fields. A null params object acts as empty.
        if (params == null) {
            params = new JSONObject();
        }

        // Reads only the "eventID" key and may store null.
        this.eventId = params.getString("eventID");
        if (params.containsKey("creatorID")) {
            this.creatorId = params.getIntValue("creatorID");
        } else {
            this.creatorId = -1;
        }

        this.showLoadError = JsonUtils.getBooleanOrDefault(params, "showloadError", true);
        this.cacheEnabled = AppContext.getInstance().isCacheEnabled();
        // The show flag causes a single history clear once the next page finishes.
        this.reloadPending = show;
        this.pageListener = pageListener;
        this.noCache = noCache;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.info("web_finish=" + url);

        if (this.pageListener != null) {
            this.pageListener.onPageFinished(this.webView, url);
        }

        JSONObject params = new JSONObject();
        if (this.loadFailed) {
            params.put("loadSuccess", false);
        } else {
            params.put("loadSuccess", true);
        }

        final ChunkFileManager chunkCacheManager = ChunkFileManager.getInstance();
        // The loadSuccess message is posted for every finished page, failed or not, before the
        // early return below.
        chunkCacheManager.sendMessageDelayed(true, 0, 91247, this.creatorId, this.creatorId, new String[]{this.eventId, "1", params.toString(), ""});

        // When a failure was shown, the loading view is left up and PJF is not checked.
        if (this.loadFailed && this.showLoadError) {
            return;
        }

        this.webView.hideLoading();
        // 加载完毕后准备好PJF变量
        this.webView.checkPJF();

        // Clears the history only after the first finished page that follows setRequestParams with
        // show set.
        if (this.reloadPending) {
            this.reloadPending = false;
            this.webView.clearHistory();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (this.pageListener != null) {
            this.pageListener.onPageStartedWithIcon(this.webView, url, favicon);
        }
        // The failure flag is reset only after the listener has been notified, so each navigation
        // starts out as a success.
        this.loadFailed = false;
        Logger.info("web_start=" + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Error handling is skipped entirely when load errors are not meant to be shown.
        if (!this.showLoadError) {
            return;
        }

        String title = view.getTitle();
        if (title == null) {
            title = "";
        }

        Logger.warn("web_loadurl_error1=" + failingUrl + ",code=" + errorCode + "," + title);
        // A failed host lookup, a failed connection, or a title holding 404, 500, "Error" or one
        // of the Chinese "cannot find/open page" texts stops the load, shows the loading view and
        // marks the page failed.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || WebViewClient.ERROR_CONNECT == errorCode
                || title.contains("404") || title.contains("500") || title.contains("Error")
                || title.contains("找不到网页") || title.contains("网页无法打开")) {
            view.stopLoading();
            webView.showLoading();
            this.loadFailed = true;
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        Context context = view.getContext();
        int errorMessageId;
        switch (error.getPrimaryError()) {
            case SslError.SSL_DATE_INVALID:
                errorMessageId = StringIds.errDateInvalid;
                break;
            case SslError.SSL_EXPIRED:
                errorMessageId = StringIds.errExpired;
                break;
            case SslError.SSL_IDMISMATCH:
                errorMessageId = StringIds.errIdMismatch;
                break;
            case SslError.SSL_NOTYETVALID:
                errorMessageId = StringIds.errNotYetValid;
                break;
            case SslError.SSL_UNTRUSTED:
                errorMessageId = StringIds.errUntrusted;
                break;
            default:
                errorMessageId = StringIds.errGeneric;
                break;
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }
        };
        AlertDialogHelper.showTwoButtonDialog(context, context.getString(StringIds.sslTitle),
                context.getString(errorMessageId) + ",url=" + error.getUrl(), context.getString(StringIds.cancelButton),
                context.getString(StringIds.proceedButton), listener);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // No URL-only request carries headers, so the cache lookup gets null headers.
        WebResourceResponse response = resolveCachedResponse(url, null);
        return response != null ? response : super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.info("web_overload=" + url);
        try {
            // URLs ending in "ygqdiframe=true" are always left to the WebView.
            if (url.endsWith("ygqdiframe=true")) {
                return false;
            } else {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if ("shellminiprogram".equalsIgnoreCase(scheme)) {
                    // 打开独立小程序
                    final ChunkFileManager chunkCacheManager = ChunkFileManager.getInstance();
                    chunkCacheManager.sendMessageDelayed(true, 0, 91246, url);
                    return true;
                } else if ("tel".equalsIgnoreCase(scheme)) {
                    // Without CALL_PHONE the permission is requested and no call is placed this
                    // time; with it, ACTION_CALL dials straight away. Both cases consume the URL.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ECPBaseApplication.getInstance().getCurrentActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
                    } else {
                        try {
                            Intent mIntent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                            context.startActivity(mIntent);
                        } catch (Exception e) {
                            Logger.error("打开自定义协议失败:" + url, e);
                            e.printStackTrace();
                        }
                    }

                    return true;
                } else if ("shellresource".equalsIgnoreCase(scheme)) {
                    String formatUrl = url.substring(16);
                    // 读取本地资源
                    formatUrl = WebLauncher.resolveUrl(formatUrl);
                    view.loadUrl(formatUrl);
                    return true;
                } else if ("shellfile".equalsIgnoreCase(scheme)) {
                    // 读取本地资源
                    String formatUrl = url.substring(5);
                    if (!isCacheableUrl(formatUrl)) {
                        return true;
                    }
                    url = formatUrl;
                } else if ("file".equalsIgnoreCase(scheme)) {
                    // 读取本地资源
                    String formatUrl = url;
                    // Disallowed file URLs are swallowed; allowed ones fall through to the
                    // listener check.
                    if (!isCacheableUrl(formatUrl)) {
                        return true;
                    }
                } else if ("native".equalsIgnoreCase(scheme)) {
                    try {
                        String action = uri.getHost();
                        Bundle params = new Bundle();
                        Set<String> requestParamsKeySet = uri.getQueryParameterNames();
                        if (requestParamsKeySet != null) {
                            for (String key : requestParamsKeySet) {
                                String value = URLDecoder.decode(uri.getQueryParameter(key));
                                params.putString(key, value);
                            }
                        }
                        IntentUtils.openNativeAction(ECPBaseApplication.getInstance().getCurrentActivity(), action, params);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                } else {
                    // Web URLs only raise the monitoring toast and go on to the listener check.
                    // Other schemes are handed to the system through ACTION_VIEW and consumed even
                    // if no activity opens them.
                    if (AppUtil.isWebUrl(url)) {
                        if (monitorNetwork && NetworkUtils.isNetworkMonitored()) {
                            ToastUtils.showToast(ECPBaseApplication.getInstance().getCurrentActivity(), "您的网络可能被监控,请结束操作");
                        }
                    } else {
                        if (!scheme.equalsIgnoreCase("file")) {
                            try {
                                Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(mIntent);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                Logger.error("打开自定义协议失败:" + url, e);
                            }
                            return true;
                        }
                    }
                }

                if (this.pageListener != null) {
                    // The listener may decide the result; null means it has no opinion and the
                    // WebView loads the URL.
                    Boolean rtn = this.pageListener.shouldOverrideUrl(this.webView, url);
                    if (rtn != null) {
                        return rtn;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error("处理重载页面失败", e);
        }

        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Uses the request's own URL and headers, so cached HTTP lookups can take the request
        // headers into account.
        WebResourceResponse response =
                resolveCachedResponse(Build.VERSION.SDK_INT >= 21 ? request.getUrl().toString() : view.getUrl(),
                        request.getRequestHeaders());
        return response != null ? response : super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (!this.showLoadError) {
            return;
        }

        // Only main-frame failures on API 23 or newer are handled, so a failing sub-resource never
        // marks the page failed.
        if (Build.VERSION.SDK_INT >= 23 && request.isForMainFrame()) {
            int errorCode = error.getErrorCode();
            String title = view.getTitle();
            if (title == null) {
                title = "";
            }

            Logger.warn("web_loadurl_error=" + request.getUrl().toString() + ",code=" + errorCode + "," + title);
            // The same rules as the older overload, without the 404/500 title checks.
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT
                    || title.contains("Error") || title.contains("找不到网页") || title.contains("网页无法打开")) {
                view.stopLoading();
                this.webView.showLoading();
                this.loadFailed = true;
            }
        }
    }

}
