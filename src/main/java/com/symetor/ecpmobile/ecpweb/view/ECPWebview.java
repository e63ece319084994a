/*
 * Hosts one WebView inside an inflated layout with a configurable header (title, left back button,
 * right button, mini close), a loading overlay, a progress bar and a full-screen video container.
 * loadPage passes the request JSON to the ECPWebViewClient and ECPWebChromeClient and sets the
 * header from it. It then clears cookies, and the cache too when caching is off, and either loads
 * the resolved url or hands it to a JsBridgeHandler created by reflection. Events go to the page
 * as PJF.shellNotify scripts posted to the UI thread. Header clicks, back presses and long presses
 * go either to the page as such events or to the WebViewController's setMode and reset. The hasPJF
 * flag, leftActionType and the progress bar's value together decide what handleBack does.
 */
package com.symetor.ecpmobile.ecpweb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;
import com.symetor.ecpmobile.ecpbase.base.ChunkFileManager;
import com.symetor.ecpmobile.ecpweb.internal.ECPJSInterface;
import com.symetor.ecpmobile.ecpweb.internal.ECPWebChromeClient;
import com.symetor.ecpmobile.ecpweb.internal.ECPWebViewClient;

import app.files.BitmapUtils;
import app.files.DeviceEnvironment;
import app.files.JsonUtils;

import webbridge.DrawableIds;

import task.BackgroundExecutor;
import app.webview.ScriptRunnable;
import keepalive.TimerManager;
import app.config.AppContext;
import app.storage.KeyValueStore;
import app.logging.Logger;

import webbridge.JsBridgeHandler;
import webbridge.LayoutIds;
import webbridge.ViewIds;
import webbridge.WebLauncher;
import webbridge.WebViewController;
import webbridge.WebViewListener;

import java.io.File;
import java.util.Map;

public class ECPWebview extends LinearLayout implements View.OnLongClickListener, View.OnClickListener, DownloadListener {

    private Context context;
    private WebView webView;
    /**
     * Both ids stay -1 until loadPage assigns them, from its id argument and from the request's
     * "creatorID".
     */
    private int webId = -1;
    private int creatorId = -1;
    /**
     * Starts true and is set true again on every loadPage. Only onDetachedFromWindow sets it
     * false; isAttached reports it.
     */
    private boolean attached = true;
    /**
     * Chooses the branch taken by handleBack. loadPage sets it from headerConf, or resets it to
     * "forceclose" when the request has no headerConf.
     */
    private String leftActionType = "forceclose";
    /**
     * Receives setMode(webId), reset and computeOffset from header and back actions, and is also
     * given to the chrome client.
     */
    private WebViewController callback;
    private RelativeLayout headerLayout;
    private ImageView rightButtonIcon, leftButtonIcon, miniCloseButton;
    private TextView leftButtonText, rightButtonText, titleView;
    private ProgressBar progressBar;
    private String currentUrl = "";
    private RelativeLayout webContainer;
    private View loadingView;
    private ECPWebViewClient webViewClient;
    private ECPWebChromeClient webChromeClient;
    private LinearLayout rightContainer;
    /**
     * hasPJF is assumed true on every loadPage. checkPJF or setHasPJF can clear it, and then
     * handleBack falls back to plain history navigation.
     */
    private boolean hasPJF = true, showHeaderRightBtn = false;
    /**
     * Read once in the constructor from "p_webviewCache" (default true). When false, cache,
     * history and form data are cleared at load, clear and destroy time.
     */
    private boolean useCache = false;
    /**
     * Maps icon ids sent by the page to local drawable resource ids. It is checked before an icon
     * is downloaded by url.
     */
    private Map<String, Integer> iconMap;
    private FrameLayout videoContainer;
    /**
     * Recorded when entering full-screen video so that leaving it restores the header only if the
     * header had been visible.
     */
    private boolean headerVisibleBeforeVideo = false;

    /**
     * Inflates the layout into this view, binds the header, web and overlay children, and
     * registers this as their listener; header_back gets both a click and a long-click listener.
     * initWebSettings must run after the bindings because it uses webView and passes this to the
     * clients.
     */
    public ECPWebview(Context context, Map<String, Integer> iconMap, WebViewController webViewCallback) {
        super(context);
        this.context = context;
        this.iconMap = iconMap;
        this.callback = webViewCallback;
        LayoutInflater.from(context).inflate(LayoutIds.ecp_webview_layout, this);
        videoContainer = findViewById(ViewIds.video_container);
        headerLayout = findViewById(ViewIds.header_layout);
        leftButtonIcon = findViewById(ViewIds.header_left_icon);
        leftButtonText = findViewById(ViewIds.header_left_text);
        titleView = findViewById(ViewIds.header_title);
        rightButtonIcon = findViewById(ViewIds.header_right_icon);
        rightButtonText = findViewById(ViewIds.header_right_text);
        miniCloseButton = findViewById(ViewIds.mini_close);
        miniCloseButton.setOnClickListener(this);
        findViewById(ViewIds.header_back).setOnLongClickListener(this);
        findViewById(ViewIds.header_back).setOnClickListener(this);
        rightButtonIcon.setOnClickListener(this);
        rightButtonText.setOnClickListener(this);
        webContainer = findViewById(ViewIds.web_container);
        webView = findViewById(ViewIds.web_view);
        progressBar = findViewById(ViewIds.progress_bar);
        loadingView = findViewById(ViewIds.loading_view);
        rightContainer = findViewById(ViewIds.header_right_container);
        findViewById(ViewIds.reload_button).setOnClickListener(this);
        findViewById(ViewIds.close_button).setOnClickListener(this);
        // Header styling comes from prefs, and 0 for any key means unset, which keeps the layout's
        // default. Any exception, such as an invalid drawable id, is printed and skipped so that
        // construction continues.
        try {
            KeyValueStore configFile = AppContext.getInstance().getPrefs();
            int headerBgId = configFile.getInt("p_headerBackgroundDrawableId", 0);
            if (headerBgId != 0) {
                Drawable drawable = getResources().getDrawable(headerBgId);
                if (drawable != null) {
                    headerLayout.setBackground(drawable);
                }
            }
            int headerTextColor = configFile.getInt("p_headerTextColor", 0);
            if (headerTextColor != 0) {
                leftButtonText.setTextColor(headerTextColor);
                rightButtonText.setTextColor(headerTextColor);
            }
            int headerTextSize = configFile.getInt("p_headerTextSize", 0);
            if (headerTextSize != 0) {
                leftButtonText.setTextSize(headerTextSize);
                rightButtonText.setTextSize(headerTextSize);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Must be read before initWebSettings, which picks the cache mode and the client's flag
        // from it.
        useCache = AppContext.getInstance().getPrefs().getBoolean("p_webviewCache", true);
        initWebSettings();
        webView.setDownloadListener(this);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    }

    /**
     * Hides the right text button, then reads the clicked view's tag; loadPage sets the mini close
     * tag from headerConf "rightActionType". Only "closeThisWeb" (any case) calls setMode(webId).
     * Any other tag, or no tag as on close_button, calls callback.reset(). A custom loading
     * handler, if one is set, is released afterwards.
     */
    private void handleCloseClick(View view) {
        rightButtonText.setVisibility(View.GONE);
        String type = "";
        Object tag = view.getTag();
        if (tag != null) {
            type = tag.toString();
        }
        if ("closeThisWeb".equalsIgnoreCase(type)) {
            callback.setMode(webId);
        } else {
            callback.reset();
        }
        if (this.customLoadingView != null) {
            this.customLoadingView.release();
        }
    }

    /**
     * Installs the web client, which gets the inverse of useCache, and the chrome client.
     * Registers ECPJSInterface for page scripts under the name "client" and removes three other
     * named interfaces. Long clicks on the web view also reach onLongClick, which returns false
     * for any view but header_back, so default handling proceeds.
     */
    private void initWebSettings() {
        webViewClient = new ECPWebViewClient(context, this, !useCache);
        webView.setWebViewClient(webViewClient);
        webChromeClient = new ECPWebChromeClient(callback, this);
        webView.setWebChromeClient(webChromeClient);
        webView.addJavascriptInterface(new ECPJSInterface(), "client");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setOnLongClickListener(this);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // setWebContentsDebuggingEnabled is static, so it affects every WebView in the process. It
        // is only called when the app's debug mode is on.
        if (AppContext.getInstance().getDebugMode()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        WebSettings settings = webView.getSettings();
        // Both calls need API level 21, so older devices keep the platform defaults for mixed
        // content and third-party cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setGeolocationEnabled(true);
        settings.setSaveFormData(false);
        settings.setDatabaseEnabled(true);
        // The three file-access flags are turned on together, and only when the app configuration
        // enables file access.
        if (AppContext.getInstance().isFileAccessEnabled()) {
            settings.setAllowFileAccess(true);
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
        settings.setMediaPlaybackRequiresUserGesture(false);
        // LOAD_DEFAULT lets the WebView use its cache when useCache is true, and LOAD_NO_CACHE
        // always fetches from the network. The app cache path is set either way.
        if (useCache) {
            Logger.debug("web use cache");
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        settings.setAppCacheEnabled(useCache);
        settings.setAppCachePath(ECPBaseApplication.getInstance().getCacheDir().getAbsolutePath());
    }

    /**
     * Forwards the host's resume to the WebView. pauseWebView is its counterpart, and both
     * tolerate a null webView.
     */
    public void resumeWebView() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Reverses enterFullScreenVideo. It restores the header only if it was visible before, shows
     * and re-enables the web content, and empties the video container so that the custom view is
     * dropped. Unless the "_webviewVedio_portrait" pref is true, it sends the same
     * ChunkFileManager message as on entry.
     */
    public void exitFullScreenVideo() {
        if (headerVisibleBeforeVideo) {
            headerLayout.setVisibility(View.VISIBLE);
        }
        webContainer.setVisibility(View.VISIBLE);
        webView.setEnabled(true);
        videoContainer.setVisibility(View.GONE);
        videoContainer.removeAllViews();
        if (!AppContext.getInstance().getPrefs().getBoolean("_webviewVedio_portrait", false)) {
            ChunkFileManager.getInstance().sendMessageDelayed(true, 0, 91255);
        }
    }

    public void enterFullScreenVideo(View view) {
        // Header visibility must be captured before the header is hidden below, or exiting would
        // never restore it.
        headerVisibleBeforeVideo = headerLayout.getVisibility() == View.VISIBLE;
        headerLayout.setVisibility(GONE);
        webContainer.setVisibility(GONE);
        webView.setEnabled(false);
        videoContainer.setVisibility(View.VISIBLE);
        // The supplied view fills the container through MATCH_PARENT in both directions.
        videoContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videoContainer.requestLayout();
        if (!AppContext.getInstance().getPrefs().getBoolean("_webviewVedio_portrait", false)) {
            ChunkFileManager.getInstance().sendMessageDelayed(true, 0, 91255);
        }
    }

    /**
     * Makes both left views visible and stores the action type that handleBack uses. An empty or
     * null icon url falls back to the built-in back icon, and any other url goes to the
     * downloader. Empty or null text clears the label.
     */
    public void setLeftButton(String iconUrl, String text, String leftActionType) {
        leftButtonIcon.setVisibility(VISIBLE);
        leftButtonText.setVisibility(View.VISIBLE);
        this.leftActionType = leftActionType;
        if (TextUtils.isEmpty(iconUrl)) {
            leftButtonIcon.setImageResource(DrawableIds.header_back_icon);
        } else {
            AppContext.getInstance().getDownloader().display(leftButtonIcon, iconUrl, 0);
        }
        if (TextUtils.isEmpty(text)) {
            leftButtonText.setText("");
        } else {
            leftButtonText.setText(text);
        }
    }

    /**
     * Configures the clients, the ids and the header from requestJSON, then starts the load.
     * requestJSON is dereferenced directly for headerConf, so it must not be null.
     */
    public void loadPage(JSONObject requestJSON, int id, boolean isShowHeaderRightBtn, JSONObject extraParam) {
        hasPJF = true;
        // A listener class may be named in prefs and is created with its no-arg constructor. Any
        // failure is printed and leaves it null, and the load continues without it.
        String webloadUrlCall = AppContext.getInstance().getPrefs().getString("p_webloadUrlCallback", null);
        WebViewListener loadUrlCallback = null;
        if (!TextUtils.isEmpty(webloadUrlCall)) {
            try {
                Class<?> cls = Class.forName(webloadUrlCall);
                loadUrlCallback = (WebViewListener) cls.newInstance();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        // Reset on every load. A handler is only created when extraParam is non-null and
        // "p_webCustomerLoadingView" names a JsBridgeHandler class. When one exists, the url is
        // handed to it instead of being loaded here.
        customLoadingView = null;
        if (extraParam != null) {
            String customLoadingViewClassName = AppContext.getInstance().getPrefs().getString("p_webCustomerLoadingView", null);
            if (!TextUtils.isEmpty(customLoadingViewClassName)) {
                try {
                    Class<?> cls = Class.forName(customLoadingViewClassName);
                    customLoadingView = (JsBridgeHandler) cls.newInstance();
                } catch (Throwable th) {
                    th.printStackTrace();
                    customLoadingView = null;
                }
            }
        }
        // Both boolean arguments are inverted: the client receives !isShowHeaderRightBtn and
        // !useCache.
        webViewClient.setRequestParams(requestJSON, !isShowHeaderRightBtn, loadUrlCallback, !useCache);
        webChromeClient.setConfig(id, JsonUtils.getBooleanOrDefault(requestJSON, "showloadError", true), loadUrlCallback);
        webId = id;
        creatorId = JsonUtils.getIntegerOrDefault(requestJSON, "creatorID", -1);
        attached = true;
        // The header shows only if "showHeader" is true, and mini close needs both showHeader and
        // showHeaderRightBtn. For example, {"showHeader":true} alone shows the header and hides
        // mini close.
        boolean showHeader = JsonUtils.getBooleanOrDefault(requestJSON, "showHeader", false);
        headerLayout.setVisibility(showHeader ? VISIBLE : GONE);
        showHeaderRightBtn = JsonUtils.getBooleanOrDefault(requestJSON, "showHeaderRightBtn", false);
        miniCloseButton.setVisibility(showHeader && showHeaderRightBtn ? VISIBLE : GONE);
        JSONObject headerConf = requestJSON.getJSONObject("headerConf");
        if (headerConf != null) {
            setHeaderTitle(JsonUtils.getString(headerConf, "title"));
            String leftText = JsonUtils.getString(headerConf, "leftText");
            boolean showLeftButton = JsonUtils.getBooleanOrDefault(headerConf, "showLeftBtn", true);
            String curActionType = JsonUtils.getStringOrDefault(headerConf, "leftActionType", "forceclose");
            // A null icon always gives the default back icon. Visibility is then overridden;
            // INVISIBLE keeps the left area's space, unlike GONE.
            setLeftButton(null, leftText, curActionType);
            leftButtonIcon.setVisibility(showLeftButton ? VISIBLE : INVISIBLE);
            leftButtonText.setVisibility(showLeftButton ? VISIBLE : INVISIBLE);
            String rightBtnActionType = JsonUtils.getString(headerConf, "rightActionType");
            // handleCloseClick reads this tag to choose between closing this page and a full
            // reset.
            miniCloseButton.setTag(rightBtnActionType);
        } else {
            // Without headerConf, the title and left text keep the previous page's values; only
            // the action type is reset.
            leftActionType = "forceclose";
        }
        String url = JsonUtils.getString(requestJSON, "url");
        // With caching off, each load starts with cleared cache, history, form data and find
        // matches.
        if (!useCache) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.clearMatches();
        }
        // Cookies are removed on every load whatever useCache says. The null callback means the
        // removal result is not awaited.
        CookieSyncManager.createInstance(context).resetSync();
        CookieManager.getInstance().removeAllCookies(null);
        // currentUrl is only updated on this branch; the reload button falls back to it when
        // nothing has loaded.
        if (customLoadingView == null) {
            Logger.debug("web load url 1=" + url);
            url = WebLauncher.resolveUrl(url);
            Logger.debug("web load url 2=" + url);
            currentUrl = url;
            webView.loadUrl(currentUrl);
        } else {
            customLoadingView.execute(context, extraParam, this, url);
        }
    }

    /**
     * Package-visible. loadPage sets it per load, and handleCloseClick and destroyWeb release it.
     */
    JsBridgeHandler customLoadingView = null;

    /**
     * Non-empty text wins and shows only the text. Otherwise the icon string is looked up in
     * iconMap and downloaded if absent, and if both are empty, both views are hidden. For example,
     * ("share", null) with "share" mapped shows that drawable without a network request.
     */
    public void setRightButtonIcon(String iconUrl, String text) {
        if (TextUtils.isEmpty(text)) {
            if (TextUtils.isEmpty(iconUrl)) {
                rightButtonIcon.setVisibility(View.GONE);
                rightButtonText.setVisibility(View.GONE);
            } else {
                rightButtonIcon.setVisibility(View.VISIBLE);
                if (iconMap.containsKey(iconUrl)) {
                    rightButtonIcon.setImageResource(iconMap.get(iconUrl));
                } else {
                    AppContext.getInstance().getDownloader().display(rightButtonIcon, iconUrl, 0);
                }
                rightButtonText.setVisibility(View.GONE);
            }
        } else {
            rightButtonIcon.setVisibility(View.GONE);
            rightButtonText.setText(text);
            rightButtonText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While this overlay is visible, handleBack closes the page through setMode instead of
     * navigating.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        callback.computeOffset(true);
        ChunkFileManager.getInstance().sendMessageDelayed(true, 0, 91253);
    }

    public void setHeaderVisible(boolean isVisible) {
        if (isVisible) {
            headerLayout.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Also forces the web view visible in case it was hidden.
     */
    public void hideLoading() {
        webView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Always sets both keys, and null data becomes "". For example, buildResult(false, null) gives
     * success false and result "".
     */
    public JSONObject buildResult(boolean success, String data) {
        JSONObject result = new JSONObject();
        if (data == null) {
            data = "";
        }
        if (success) {
            result.put("result", data);
            result.put("success", true);
        } else {
            result.put("success", false);
            result.put("result", data);
        }
        return result;
    }

    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Null data defaults differ by outcome: "{}" on success and "" on failure. data is stored as a
     * string, so the page receives it as a quoted JSON string. The script runs later on the UI
     * thread through ScriptRunnable, while the returned object is available at once. For example,
     * ("e1", true, null) runs PJF.shellNotify('e1', …) with result "{}" and success true.
     */
    public JSONObject notifyPJF(String event, boolean success, String data) {
        JSONObject result = new JSONObject();
        if (success) {
            if (data == null) {
                data = "{}";
            }
            result.put("result", data);
            result.put("success", true);
        } else {
            result.put("success", false);
            if (data == null) {
                data = "";
            }
            result.put("result", data);
        }
        BackgroundExecutor.getInstance().runOnUiThread(new ScriptRunnable(webView, "javascript:PJF.shellNotify('" + escapeJsString(event) + "'," + result.toString() + ")"));
        return result;
    }

    /**
     * Builds the same payload and the same shellNotify script as notifyPJF from event, success and
     * data.
     */
    public JSONObject notifyPJFWithExtra(String event, boolean success, String data, String extraData) {
        JSONObject result = new JSONObject();
        if (success) {
            if (data == null) {
                data = "{}";
            }
            result.put("result", data);
            result.put("success", true);
        } else {
            result.put("success", false);
            if (data == null) {
                data = "";
            }
            result.put("result", data);
        }
        BackgroundExecutor.getInstance().runOnUiThread(new ScriptRunnable(webView, "javascript:PJF.shellNotify('" + escapeJsString(event) + "'," + result.toString() + ")"));
        return result;
    }

    public String getLeftActionType() {
        return leftActionType;
    }

    public String getOriginalUrl() {
        return webView.getOriginalUrl();
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public RelativeLayout getWebContainer() {
        return webContainer;
    }

    public int getWebCreatorID() {
        return creatorId;
    }

    public int getWebId() {
        return webId;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Unlike notifyPJF, str2 is pasted unescaped as the second argument, so it must already be
     * JavaScript source such as JSON text. Only the event name is escaped, and null str2 becomes
     * empty.
     */
    public void notifyRaw(String str1, String str2) {
        String str = str2;
        if (str2 == null) {
            str = "";
        }
        BackgroundExecutor.getInstance().runOnUiThread(new ScriptRunnable(webView, "javascript:PJF.shellNotify('" + escapeJsString(str1) + "'," + str + ")"));
    }

    /**
     * Same as notifyRaw, under another name.
     */
    public void sendShellNotify(String str1, String str2) {
        notifyRaw(str1, str2);
    }

    /**
     * Expects exactly four entries: event name, "1" for success (anything else means failure),
     * data and extra data. A null array or any other length is ignored without notice.
     */
    public void notifyHeaderEvent(String[] args) {
        if (args != null) {
            if (args.length == 4) {
                if ("1".equals(args[1])) {
                    this.notifyPJFWithExtra(args[0], true, args[2], args[3]);
                } else {
                    this.notifyPJFWithExtra(args[0], false, args[2], args[3]);
                }
            }
        }
    }

    public Picture capturePicture() {
        return webView.capturePicture();
    }

    /**
     * Asynchronous: hasPJF changes only when the callback fires, so a handleBack before then still
     * sees the old value. evaluateJavascript reports an undefined or null result as the text
     * "null", which clears the flag just as an empty result does.
     */
    public void checkPJF() {
        webView.evaluateJavascript("javascript:PJF.client", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (TextUtils.isEmpty(s) || "null".equalsIgnoreCase(s)) {
                    hasPJF = false;
                } else {
                    hasPJF = true;
                }
            }
        });
    }

    public void clearHistory() {
        webView.clearHistory();
    }

    /**
     * Storage is cleared by script in the page currently shown before about:blank is requested.
     * With caching off, cache, form data and history are also cleared, and the storage script is
     * run once more.
     */
    public void clearWebData() {
        webView.evaluateJavascript("javascript:localStorage.clear();sessionStorage.clear();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
        if (!useCache) {
            webView.clearCache(true);
            webView.clearFormData();
        }
        webView.freeMemory();
        webView.loadUrl("about:blank");
        if (!useCache) {
            webView.evaluateJavascript("localStorage.clear();sessionStorage.clear();", null);
            webView.clearHistory();
        }
    }

    /**
     * Every click first resets the TimerManager timer, then is routed by view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        TimerManager.getInstance().resetTimer();
        if (id == ViewIds.header_back) {
            handleBack();
        } else if (id == ViewIds.header_right_icon || id == ViewIds.header_right_text) {
            notifyHeaderEvent(new String[]{"_header_right_btn_clicked_", "1", "", ""});
        } else if (id == ViewIds.reload_button) {
            JSONObject reqObj = new JSONObject();
            reqObj.put("timeout", 15);
            reqObj.put("style", 1);
            reqObj.put("text", "");
            // The original url is preferred and the current url is the fallback. Only when both
            // are empty is there nothing to reload.
            String url = webView.getOriginalUrl();
            if (TextUtils.isEmpty(url)) {
                url = webView.getUrl();
            }
            // Nothing loaded yet: load the last requested url instead of reloading
            if (TextUtils.isEmpty(url)) {
                webView.loadUrl(currentUrl);
            } else {
                webView.reload();
            }
        } else if (id == ViewIds.mini_close || id == ViewIds.mini_close_layout || id == ViewIds.close_button) {
            handleCloseClick(view);
        }
    }

    /**
     * The flag is cleared before super runs, so isAttached reads false from this point on.
     */
    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    /**
     * Resets the TimerManager timer and returns the default handling's result unchanged;
     * onTouchEvent does the same.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        TimerManager.getInstance().resetTimer();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A long press on header back closes this page through setMode(webId) and consumes the event.
     * Long presses on the web view return false, so default handling continues.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == ViewIds.header_back) {
            callback.setMode(webId);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TimerManager.getInstance().resetTimer();
        return super.onTouchEvent(event);
    }

    /**
     * Checks run in order. A visible loading overlay closes through setMode. Without PJF, or while
     * progress is between 1 and 99, it goes back in history or closes if there is none. Otherwise
     * leftActionType decides: "close" sends _sys_webview_close_ to the page, "forceclose" uses
     * history then setMode, "onlyclose" just calls setMode, and any other value sends
     * _header_left_btn_clicked_. For example, a loaded PJF page with type "custom" is only
     * notified; nothing closes natively.
     */
    public void handleBack() {
        boolean loadingVisible = loadingView.getVisibility() == View.VISIBLE;
        if (loadingVisible) {
            callback.setMode(webId);
        } else {
            if (!hasPJF) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    callback.setMode(webId);
                }
                return;
            }
            if (progressBar != null) {
                int progress = progressBar.getProgress();
                // 0 and 100 both count as not loading. setProgress resets the bar to 0 shortly
                // after reaching 100, so a finished page reads 0.
                if (progress > 0 && progress < 100) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        callback.setMode(webId);
                    }
                    return;
                }
            }
            if ("close".equals(leftActionType)) {
                JSONObject reqObj = new JSONObject();
                // Sent to the page as the event's data, so in this case the page decides how to
                // close.
                reqObj.put("creatorID", 0);
                reqObj.put("isTop", true);
                notifyHeaderEvent(new String[]{"_sys_webview_close_", "1", reqObj.toString(), ""});
            } else if ("forceclose".equals(leftActionType)) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    callback.setMode(webId);
                }
            } else if ("onlyclose".equals(leftActionType)) {
                callback.setMode(webId);
            } else {
                notifyHeaderEvent(new String[]{"_header_left_btn_clicked_", "1", "", ""});
            }
        }
    }

    /**
     * Goes straight to the web view, bypassing this layout's onTouchEvent, so the timer is not
     * reset here.
     */
    public boolean dispatchTouch(MotionEvent event) {
        return webView.dispatchTouchEvent(event);
    }

    public void evaluateJs(String script, ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script, resultCallback);
    }

    /**
     * Saves the web view's current size first, using the measured size when it has not been laid
     * out. When allFlag is set, it temporarily lays the view out at the caller's windowWidth by
     * windowHeight. After a fixed 3000 ms delay it draws the view onto a white RGB_565 bitmap,
     * saves a JPEG at quality 80 to targetPath and reports to the page under eventID with
     * targetPath as data. The text message is sent with a 60 timeout beforehand.
     */
    public void captureScreenshot(Context context, JSONObject reqObj) {
        String target = JsonUtils.getString(reqObj, "targetPath");
        String event = JsonUtils.getString(reqObj, "eventID");
        boolean allFlag = JsonUtils.getBooleanOrDefault(reqObj, "allFlag", false);
        boolean copyAlbum = JsonUtils.getBooleanOrDefault(reqObj, "copyAlbum", false);
        int windowWidth = JsonUtils.getInteger(reqObj, "windowWidth");
        int windowHeight = JsonUtils.getInteger(reqObj, "windowHeight");
        int width = webView.getWidth();
        int realWith = width == 0 ? webView.getMeasuredWidth() : width;
        int height = webView.getHeight();
        int realHeight = height == 0 ? webView.getMeasuredHeight() : height;
        JSONObject reqObj1 = new JSONObject();
        reqObj1.put("text", "正在截取屏幕...");
        reqObj1.put("timeout", 60);
        ChunkFileManager.getInstance().sendMessageDelayed(true, 0, 91253, reqObj1);
        if (allFlag) {
            try {
                // If the resize throws, the started message is answered at once and failure is
                // reported without scheduling the capture.
                webView.layout((int) webView.getX(), (int) webView.getY(), (int) webView.getX() + windowWidth, (int) webView.getY() + windowHeight);
            } catch (Throwable e) {
                e.printStackTrace();
                ChunkFileManager.getInstance().sendMessageDelayed(true, 0, 91252, 1, 1);
                notifyPJFWithExtra(event, false, target, target);
                return;
            }
        }
        webView.invalidate();
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    // The bitmap takes the web view's size when the runnable runs, which is the
                    // window size when allFlag is set. A zero size makes createBitmap throw, which
                    // is caught and leaves success false.
                    Bitmap b = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.RGB_565);
                    Canvas c = new Canvas(b);
                    c.drawColor(Color.WHITE);
                    webView.draw(c);
                    success = BitmapUtils.saveBitmap(b, target, Bitmap.CompressFormat.JPEG, 80);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                if (copyAlbum) {
                    BitmapUtils.saveToAlbum(ECPWebview.this.context, new File(target));
                }
                ChunkFileManager.getInstance().sendMessageDelayed(true, 0, 91252, 1, 1);
                notifyPJFWithExtra(event, success, target, target);
                // Restore the size the web view had before the full-page capture
                if (allFlag) {
                    webView.layout((int) webView.getX(), (int) webView.getY(), (int) webView.getX() + realWith, (int) webView.getY() + realHeight);
                    webView.requestLayout();
                    webView.postInvalidate();
                }
            }
        }, 3000);
    }

    /**
     * Lets the bridge set hasPJF directly instead of probing with checkPJF.
     */
    public void setHasPJF(boolean value) {
        this.hasPJF = value;
    }

    public void setHeaderTitle(String title) {
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
    }

    /**
     * Mini close is shown only when the request's "type" equals "none". Any other value, or a
     * missing one, hides it.
     */
    public void setMiniClose(JSONObject reqObj) {
        boolean visible = "none".equals(JsonUtils.getString(reqObj, "type"));
        miniCloseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * At 100 or above the bar first shows the value, then after 150 ms returns to 0 and reapplies
     * its background. Lower values are set directly.
     */
    public void setProgress(int progress) {
        if (progress >= 100) {
            progressBar.setProgress(progress);
            ChunkFileManager.getInstance().postDelayed(true, 150, new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(0);
                    progressBar.setBackgroundResource(DrawableIds.progress_background);
                }
            });
        } else {
            progressBar.setProgress(progress);
        }
    }

    /**
     * "text" shows text only. "icon" prefers iconUrl and otherwise passes iconID, which
     * setRightButtonIcon looks up in iconMap before downloading. Any other or missing type hides
     * both right views.
     */
    public void setRightButton(JSONObject reqObj) {
        String type = JsonUtils.getString(reqObj, "type");
        if ("text".equals(type)) {
            String text = JsonUtils.getString(reqObj, "text");
            setRightButtonIcon(null, text);
        } else if ("icon".equals(type)) {
            String iconUrl = JsonUtils.getString(reqObj, "iconUrl");
            if (TextUtils.isEmpty(iconUrl)) {
                String icon = JsonUtils.getString(reqObj, "iconID");
                setRightButtonIcon(icon, null);
            } else {
                setRightButtonIcon(iconUrl, null);
            }
        } else {
            setRightButtonIcon(null, null);
        }
    }

    /**
     * Unlike setRightButton, text and icon can both be shown. All paddings arrive in dp and are
     * converted to px, and iconPadding becomes the icon's start margin. A mapped iconID wins over
     * iconUrl, and with neither the icon stays hidden. For example,
     * {"text":"Save","iconID":"share"} with "share" mapped shows both. The cast requires the
     * icon's layout params to be LinearLayout params.
     */
    public void setRightButtonV2(JSONObject reqObj) {
        rightButtonText.setVisibility(View.GONE);
        rightButtonIcon.setVisibility(View.GONE);
        String text = JsonUtils.getString(reqObj, "text");
        String iconUrl = JsonUtils.getString(reqObj, "iconUrl");
        String iconID = JsonUtils.getStringOrDefault(reqObj, "iconID", "");
        int iconPadding = JsonUtils.getIntegerOrDefault(reqObj, "iconPadding", 0);
        int paddingTop = JsonUtils.getIntegerOrDefault(reqObj, "paddingTop", 0);
        int paddingBottom = JsonUtils.getIntegerOrDefault(reqObj, "paddingBottom", 0);
        int paddingLeft = JsonUtils.getIntegerOrDefault(reqObj, "paddingLeft", 0);
        int paddingRight = JsonUtils.getIntegerOrDefault(reqObj, "paddingRight", 0);
        paddingTop = DeviceEnvironment.dpToPx(context, paddingTop);
        paddingLeft = DeviceEnvironment.dpToPx(context, paddingLeft);
        paddingRight = DeviceEnvironment.dpToPx(context, paddingRight);
        paddingBottom = DeviceEnvironment.dpToPx(context, paddingBottom);
        rightContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightButtonIcon.getLayoutParams();
        iconPadding = DeviceEnvironment.dpToPx(context, iconPadding);
        lp.setMarginStart(iconPadding);
        rightButtonIcon.setLayoutParams(lp);
        if (!TextUtils.isEmpty(text)) {
            rightButtonText.setVisibility(View.VISIBLE);
            rightButtonText.setText(text);
        }
        if (iconMap.containsKey(iconID)) {
            rightButtonIcon.setVisibility(View.VISIBLE);
            rightButtonIcon.setImageResource(iconMap.get(iconID));
        } else if (!TextUtils.isEmpty(iconUrl)) {
            rightButtonIcon.setVisibility(View.VISIBLE);
            AppContext.getInstance().getDownloader().display(rightButtonIcon, iconUrl, 0);
        }
    }

    /**
     * Uses GONE, unlike loadPage's INVISIBLE, so the left area collapses and frees its space.
     */
    public void setLeftButtonVisible(boolean visible) {
        if (leftButtonIcon != null) {
            leftButtonIcon.setVisibility(visible ? VISIBLE : GONE);
        }
        if (leftButtonText != null) {
            leftButtonText.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public boolean isHeaderVisible() {
        return headerLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Hands the chosen file uri to the chrome client's pending file chooser; null is passed on as
     * it is.
     */
    public void onFileChosen(Uri uri) {
        if (webChromeClient != null) {
            webChromeClient.deliverFileResult(uri);
        }
    }

    /**
     * Detaches both clients and disables JavaScript before destroy, so no page callbacks arrive
     * while tearing down. The web view must not be used after this, and the custom loading handler
     * is also released.
     */
    public void destroyWeb() {
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            if (!useCache) {
                webView.clearCache(true);
                webView.clearFormData();
            }
            webView.destroy();
        }
        if (customLoadingView != null) {
            customLoadingView.release();
        }
    }

    public void pauseWebView() {
        if (webView != null) {
            webView.onPause();
        }
    }

}
