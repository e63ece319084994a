/*
 * Hosts a stack of ECPWebview pages inside webContainer and acts as the WebViewController those
 * pages call back into, routing each JSON request to the page whose web id matches. getCode
 * creates or reuses a page and puts it on top, hiding the previous top. setMode removes a page and
 * finishes the activity when the last one goes. A shared loading overlay in loadingContainer keeps
 * a count: parseStatus raises it and schedules a delayed ChunkFileManager message, and
 * computeOffset lowers or clears it when that message comes back through handleMessage. Lifecycle
 * callbacks register with ChunkFileManager on resume, forward pause and resume to every page, and
 * pass activity and permission results to registered ActivityResultListener objects.
 */
package com.symetor.ecpmobile.ecpweb.vc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpbase.base.ECPBaseVC;
import com.symetor.ecpmobile.ecpbase.base.ChunkFileManager;
import com.symetor.ecpmobile.ecpbase.views.loading.ECPLoadingLayout;
import com.symetor.ecpmobile.ecpweb.view.ECPWebview;

import app.files.AppUtil;
import app.files.IntentUtils;
import app.files.JsonUtils;
import app.files.PermissionHelper;
import app.files.RandomUtil;

import webbridge.DrawableIds;
import webbridge.ViewIds;
import webbridge.LayoutIds;
import webbridge.WebViewController;

import dialog.AlertDialogHelper;
import record.RecordPopupWindow;
import app.config.AppContext;
import app.storage.KeyValueStore;

import app.webview.ActivityResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ECPWebActivity extends ECPBaseVC implements ChunkFileManager.MessageListener, WebViewController {

    protected RelativeLayout webContainer;
    private RelativeLayout loadingContainer;
    /**
     * Every ECPWebview built by getCode, kept even after setMode detaches it from webContainer so
     * getCode can reuse it; findWebView searches this list, so a detached page can still be found
     * by id.
     */
    private List<ECPWebview> webviews = new ArrayList<>(2);
    /**
     * Menu name to drawable id map, filled by initMenuIds during init and handed to each new
     * ECPWebview.
     */
    private Map<String, Integer> menuIds = new HashMap<>();
    /**
     * Copy-on-write, so a listener can be removed while onActivityResult or
     * onRequestPermissionsResult is iterating over the list without a
     * ConcurrentModificationException.
     */
    private List<ActivityResultListener> callbacks = new CopyOnWriteArrayList<>();
    /**
     * JSON extra "downloadData" from the launching intent; getCode passes it only to the page
     * loaded while nextWebId is still 0.
     */
    private JSONObject downloadData;
    /**
     * Index handed to loadPage for the next page; starts at the intent's "webIdIndex" and goes up
     * by one on each getCode call.
     */
    private int nextWebId = 0;
    private boolean finishWithAnim;

    @Override
    protected boolean isCheckIntentParam() {
        return false;
    }

    @Override
    protected void init() {
        try {
            // The cookie setting only affects WebViews created after the call, so it runs before
            // getCode builds the first page.
            CookieManager.setAcceptFileSchemeCookies(false);
            // WebView.setDataDirectorySuffix exists only from API 28 and throws if a WebView was
            // already loaded in this process; the surrounding catch absorbs that and any other
            // failure, so init always goes on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String process = AppUtil.getProcessSuffix(0);
                // 子进程使用独立的 WebView 数据目录
                if (process != null && process.contains(":")) {
                    WebView.setDataDirectorySuffix(process);
                }
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        // A missing "webData" extra becomes an empty object, so getCode still runs and gives the
        // first page webviewID 0.
        JSONObject data = IntentUtils.getJsonExtra(getIntent(), "webData");
        downloadData = IntentUtils.getJsonExtra(getIntent(), "downloadData");
        if (data == null) {
            data = new JSONObject();
        }
        // fastjson's getIntValue yields 0 when the key is absent, so by default the first page is
        // the one that receives downloadData.
        nextWebId = data.getIntValue("webIdIndex");
        // Must run before getCode, because the map is passed to the ECPWebview constructor.
        initMenuIds();
        getCode(data);
    }

    /**
     * Linear search by getWebId; returns the first match or null, and includes pages no longer
     * attached to webContainer.
     */
    private ECPWebview findWebView(int identify) {
        ECPWebview ret = null;
        for (int i = 0; i < webviews.size(); i++) {
            ECPWebview view = webviews.get(i);
            if (view.getWebId() == identify) {
                ret = view;
                break;
            }
        }
        return ret;
    }

    @Override
    public void handleMessage(Message msg, boolean isInBgThread) {
        // Messages arrive from ChunkFileManager and are routed by their what code; unknown codes
        // are ignored.
        switch (msg.what) {
            // This is the code that parseStatus schedules as its timeout, so its arrival lowers
            // the overlay count; arg1 equal to 1 clears it outright.
            case 91252: {
                computeOffset(msg.arg1 == 1);
            }
            break;
            case 91253: {
                parseStatus((JSONObject) msg.obj);
            }
            break;
            // arg1 carries the target web id and obj the String[] event passed on to that page.
            case 91246: {
                onPermissionResult(msg.arg1, (String[]) msg.obj);
            }
            break;
            case 91247: {
                onPermissionResult(msg.arg1, (String[]) msg.obj);
            }
            break;
            // Builds a four-element event with the name, "1" and the current time twice, and sends
            // it only to the page with web id 0.
            case 91242: {
                onPermissionResult(0, new String[]{"_shell_background_enter_", "1", String.valueOf(System.currentTimeMillis()), String.valueOf(System.currentTimeMillis())});
            }
            break;
            case 91243: {
                onPermissionResult(0, new String[]{"_shell_foreground_enter_", "1", String.valueOf(System.currentTimeMillis()), String.valueOf(System.currentTimeMillis())});
            }
            break;
            case 91248: {
                loadConfig((JSONObject) msg.obj);
            }
            break;
            case 91255: {
                toggleOrientation();
            }
            break;
            default:
                break;
        }

    }

    /**
     * Any orientation other than portrait, including undefined, switches to portrait.
     */
    public void toggleOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public int parseStatus(JSONObject o) {
        int offset = 0;
        String msg = "";
        int timelimit = 30;
        boolean isFindTarget = false;
        ECPLoadingLayout targetLoading = null;
        // A null argument keeps the defaults: style 0, a 30 second timeout and empty text.
        if (o != null) {
            timelimit = JsonUtils.getIntegerOrDefault(o, "timeout", 30);
            offset = JsonUtils.getIntegerOrDefault(o, "style", 0);
            msg = o.getString("text");
        }
        // Only the first ECPLoadingLayout child counts; this method keeps at most one by replacing
        // an overlay whose style differs.
        for (int i = 0; i < loadingContainer.getChildCount(); i++) {
            if (loadingContainer.getChildAt(i) instanceof ECPLoadingLayout) {
                isFindTarget = true;
                targetLoading = ((ECPLoadingLayout) loadingContainer.getChildAt(i));
                break;
            }
        }

        if (isFindTarget) {
            int count2 = targetLoading.getCount();
            count2++;
            if (offset != targetLoading.getType()) {
                loadingContainer.removeView(targetLoading);
                loadingContainer.requestLayout();
                loadingContainer.postInvalidate();
            } else {
                targetLoading.setCount(count2);
                return count2;
            }
        }
        // Sized to the container's current width and height, which are 0 if the container has not
        // been laid out yet.
        ECPLoadingLayout layout = new ECPLoadingLayout(this, msg, offset);
        layout.setLayoutParams(new ViewGroup.LayoutParams(loadingContainer.getWidth(), loadingContainer.getHeight()));
        loadingContainer.addView(layout);
        int count = 1;
        layout.setCount(count);
        layout.setFocusableInTouchMode(true);
        layout.setFocusable(true);
        // Dropping any pending timeout before scheduling a new one keeps a single timer; timelimit
        // is in seconds, so the default 30 becomes 30000 ms.
        ChunkFileManager.getInstance().removeMessages(true, 91252);
        ChunkFileManager.getInstance().sendMessageDelayed(true, timelimit * 1000, 91252);
        return count;

    }

    @Override
    public int computeOffset(boolean resetAll) {
        int offset = 0;
        ECPLoadingLayout targetLoading = null;
        for (int i = 0; i < loadingContainer.getChildCount(); i++) {
            if (loadingContainer.getChildAt(i) instanceof ECPLoadingLayout) {
                targetLoading = ((ECPLoadingLayout) loadingContainer.getChildAt(i));
                break;
            }
        }
        if (targetLoading == null) {
            return 0;
        }
        int count = targetLoading.getCount();
        count--;
        if (resetAll) {
            count = 0;
        }
        targetLoading.setCount(count);
        if (count < 1) {
            loadingContainer.removeView(targetLoading);
            loadingContainer.requestLayout();
            loadingContainer.postInvalidate();
        } else {
            offset = count;
        }
        return offset;
    }

    @Override
    public void finish() {
        ChunkFileManager.getInstance().removeListener(this);
        super.finish();
        if (finishWithAnim) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void reset() {
        finish();
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.network_web;
    }

    @Override
    protected void findViews() {
        webContainer = (RelativeLayout) getViewById(ViewIds.webContainer);
        loadingContainer = (RelativeLayout) getViewById(ViewIds.loadingContainer);
    }

    @Override
    public void applyConfig(JSONObject o) {
        int webviewID = o.getIntValue("webviewID");
        int count = webContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = webContainer.getChildAt(i);
            if (child instanceof ECPWebview) {
                if (((ECPWebview) child).getWebId() == webviewID) {
                    child.setVisibility(View.VISIBLE);
                } else {
                    child.setVisibility(View.GONE);
                }
            } else {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * {"webviewID":0}
     */
    @Override
    public boolean hasPermission(JSONObject param) {
        int webviewID = param.getIntValue("webviewID");
        ECPWebview view = findWebView(webviewID);
        if (view != null) {
            view.captureScreenshot(this, param);
            return true;
        }
        return false;
    }

    // 将事件转发给目标页面，sys_ask_close 时关闭来源页面
    @Override
    public boolean isVisible(JSONObject param) {
        int webviewID = JsonUtils.getIntegerOrDefault(param, "targetID", -1);
        String toEventID = param.getString("toEventID");
        String data = param.getString("data");
        int tID = param.getIntValue("fromID");
        if ("sys_ask_close".equals(toEventID)) {
            this.setMode(tID);
            return true;
        }
        ECPWebview view = findWebView(webviewID);
        if (view != null) {
            view.sendShellNotify(toEventID, data);
        }
        return true;
    }

    // 设置顶栏右侧按钮状态
    @Override
    public boolean isAllowed(JSONObject param) {
        String webviewIDS = JsonUtils.getStringOrDefault(param, "webviewID", "");
        int webviewID;
        try {
            if (TextUtils.isEmpty(webviewIDS)) {
                webviewID = JsonUtils.getIntegerOrDefault(param, "webviewID", -1);
            } else {
                webviewID = Integer.parseInt(webviewIDS);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            webviewID = JsonUtils.getIntegerOrDefault(param, "webviewID", -1);
        }
        ECPWebview view = findWebView(webviewID);
        if (view != null) {
            view.setRightButtonV2(param);
            return true;
        }
        return false;
    }

    // 设置顶栏左侧按钮状态
    @Override
    public boolean isCached(JSONObject param) {
        int webviewID = JsonUtils.getIntegerOrDefault(param, "webviewID", -1);
        ECPWebview view = findWebView(webviewID);
        if (view != null) {
            String text = param.getString("text");
            view.setLeftButton(null, "返回".equals(text) ? "" : text, JsonUtils.getStringOrDefault(param, "actionType", "default"));
            return true;
        }
        return false;
    }

    /**
     * 设置顶栏标题
     */
    @Override
    public boolean isEnabled(JSONObject param) {
        int webviewID = JsonUtils.getIntegerOrDefault(param, "webviewID", -1);
        ECPWebview view = findWebView(webviewID);
        if (view != null) {
            String title = param.getString("text");
            view.setHeaderTitle(title);
            return true;
        }
        return false;
    }

    @Override
    public boolean checkConfig(JSONObject o) {
        int webviewID = JsonUtils.getIntegerOrDefault(o, "webviewID", -1);
        ECPWebview view = findWebView(webviewID);
        if (view != null) {
            return view.isHeaderVisible();
        }
        return false;
    }

    @Override
    public boolean isReady(JSONObject param) {
        int webviewID = JsonUtils.getIntegerOrDefault(param, "webviewID", -1);
        ECPWebview view = findWebView(webviewID);
        if (view != null) {
            view.setMiniClose(param);
            return true;
        }
        return false;
    }

    @Override
    public boolean isLoadable(JSONObject param) {
        int webviewID = JsonUtils.getIntegerOrDefault(param, "webviewID", -1);
        ECPWebview view = findWebView(webviewID);
        if (view != null) {
            view.setRightButton(param);
            return true;
        }
        return false;
    }

    @Override
    public boolean isShowable(JSONObject param) {
        int webviewID = JsonUtils.getIntegerOrDefault(param, "webviewID", -1);
        ECPWebview view = findWebView(webviewID);
        if (view != null) {
            view.setHeaderVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean isSupported(JSONObject param) {
        int webviewID = JsonUtils.getIntegerOrDefault(param, "webviewID", -1);
        ECPWebview view = findWebView(webviewID);
        if (view != null) {
            view.setHeaderVisible(true);
            return true;
        }
        return false;
    }

    /**
     * Scans from the last child down, so the topmost visible page wins; returns null when no page
     * is visible.
     */
    public ECPWebview findVisibleWebView() {
        for (int i = webContainer.getChildCount() - 1; i >= 0; i--) {
            View child = webContainer.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child instanceof ECPWebview) {
                return (ECPWebview) child;
            }
        }
        return null;
    }

    @Override
    public void loadConfig(JSONObject data) {
        int timelimit = JsonUtils.getIntegerOrDefault(data, "timeLimit", 60);
        String eventID = data.getString("eventID");
        String dir = data.getString("dir");
        RecordPopupWindow popupWindow = new RecordPopupWindow(this, loadingContainer);
        String filename = dir + "/" + RandomUtil.randomString(7) + ".wav";
        popupWindow.configure(filename, eventID, JsonUtils.getIntegerOrDefault(data, "webId", -100), timelimit * 1000, JsonUtils.getIntegerOrDefault(data, "audioSampleRate", 16000), JsonUtils.getIntegerOrDefault(data, "audioChannel", 1), JsonUtils.getBooleanOrDefault(data, "isCountDownFinish", false));
        popupWindow.show();
    }

    @Override
    public void setCallback(ActivityResultListener command) {
        try {
            callbacks.add(command);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeCallback(ActivityResultListener command) {
        try {
            callbacks.remove(command);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject getConfig() {
        JSONObject ret = new JSONObject();
        for (int i = webContainer.getChildCount() - 1; i >= 0; i--) {
            View child = webContainer.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child instanceof ECPWebview) {
                ECPWebview web = (ECPWebview) child;
                int webviewID = web.getWebId();
                int creatorID = web.getWebCreatorID();
                ret.put("webviewID", webviewID);
                ret.put("creatorID", creatorID);
                return ret;
            }
        }
        return ret;
    }

    /**
     * {"webviewID":0}
     */
    @Override
    public JSONObject mergeConfig(JSONObject param) {
        int host = JsonUtils.getInteger(param, "webviewID");
        JSONObject ret = new JSONObject();
        for (int i = webContainer.getChildCount() - 1; i >= 0; i--) {
            View child = webContainer.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child instanceof ECPWebview) {
                ECPWebview web = (ECPWebview) child;
                int webviewID = web.getWebId();
                if (webviewID == host) {
                    int creatorID = web.getWebCreatorID();
                    ret.put("webviewID", webviewID);
                    ret.put("creatorID", creatorID);
                    return ret;
                }
            }
        }
        return ret;
    }

    @Override
    public void setLoadingCount(int state) {
        ECPLoadingLayout targetLoading = null;
        for (int i = 0; i < loadingContainer.getChildCount(); i++) {
            if (loadingContainer.getChildAt(i) instanceof ECPLoadingLayout) {
                targetLoading = ((ECPLoadingLayout) loadingContainer.getChildAt(i));
                break;
            }
        }
        if (state < 0) {
            state = 0;
        }
        if (targetLoading != null) {
            targetLoading.setCount(state);
        }
    }

    @Override
    public void setMode(int mode) {
        ECPWebview view = findWebView(mode);
        if (view != null) {
            view.clearWebData();
            if (webContainer.getChildCount() > 1) {
                webContainer.removeView(view);
            } else {
                finish();
                return;
            }
        }
        if (webContainer.getChildCount() > 0) {
            webContainer.getChildAt(webContainer.getChildCount() - 1).setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    @Override
    public boolean hasMode(int mode) {
        ECPWebview view = findWebView(mode);
        if (view != null) {
            view.setLeftButtonVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public JSONArray getItems() {
        JSONArray ret = new JSONArray();
        int count = webContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = webContainer.getChildAt(i);
            if (child instanceof ECPWebview) {
                JSONObject w = new JSONObject();
                ECPWebview web = (ECPWebview) child;
                int webviewID = web.getWebId();
                int creatorID = web.getWebCreatorID();
                w.put("webviewID", webviewID);
                w.put("creatorID", creatorID);
                ret.add(w);
            }
        }
        return ret;
    }

    @Override
    public int getState() {
        ECPLoadingLayout loading = null;
        for (int i = 0; i < loadingContainer.getChildCount(); i++) {
            if (loadingContainer.getChildAt(i) instanceof ECPLoadingLayout) {
                loading = ((ECPLoadingLayout) loadingContainer.getChildAt(i));
                break;
            }
        }
        return loading != null ? loading.getCount() : 0;
    }

    @Override
    public int getCode(JSONObject data) {
        // A missing id defaults to the number of pages created so far, detached ones included; the
        // third page built gets 2.
        if (!data.containsKey("webviewID")) {
            data.put("webviewID", webviews.size());
        }
        ECPWebview targetView = null;
        boolean generateNew = false;
        // 优先复用未挂载的 webview
        for (int i = 0; i < webviews.size(); i++) {
            ECPWebview view = webviews.get(i);
            if (!view.isAttached()) {
                targetView = view;
                break;
            }
        }
        // A new page is built only when every existing one is attached; generateNew tells loadPage
        // which case applies.
        if (targetView == null) {
            targetView = new ECPWebview(this, menuIds, this);
            webviews.add(targetView);
            generateNew = true;
        }
        // Hides the current top page; the new page is added last, which makes it the topmost child
        // for findVisibleWebView, setMode and getConfig.
        int count = webContainer.getChildCount();
        if (count >= 1) {
            webContainer.getChildAt(count - 1).setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams webLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        targetView.setLayoutParams(webLp);
        // 第一次进来
        int index;
        // Both branches advance nextWebId; only the call made while it is 0 receives downloadData.
        if (this.nextWebId == 0) {
            index = this.nextWebId++;
            targetView.loadPage(data, index, generateNew, downloadData);
        } else {
            index = this.nextWebId++;
            targetView.loadPage(data, index, generateNew, null);
        }

        webContainer.addView(targetView);
        return targetView.getWebId();
    }

    @Override
    public boolean save(JSONObject param) {
        String toEventID = param.getString("toEventID");
        String data = param.getString("data");
        int childCount = webContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = webContainer.getChildAt(i);

            if (child instanceof ECPWebview) {
                ((ECPWebview) child).sendShellNotify(toEventID, data);
            }
        }
        return true;
    }

    @Override
    public void isRequired(JSONObject o) {
        int webviewID = o.getIntValue("webviewID");
        String jsStr = o.getString("jsStr");
        if (TextUtils.isEmpty(jsStr)) {
            jsStr = o.getString("js");
        }
        final int srcWebId = JsonUtils.getIntegerOrDefault(o, "srcWebviewID", webviewID);
        final String eventID = o.getString("eventID");
        ECPWebview view = findWebView(webviewID);
        if (view != null) {
            view.evaluateJs(jsStr, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(final String value) {
                    String value2 = value != null ? value : "";
                    onPermissionResult(srcWebId, new String[]{eventID, "1", value2, value2});
                }
            });
        } else {
            onPermissionResult(srcWebId, new String[]{eventID, "0", "", ""});
        }
    }

    /**
     * Protected and called from init, so a subclass can override it to supply its own entries
     * before the first page is created.
     */
    protected void initMenuIds() {
        menuIds.put("menu_collect", DrawableIds.menu_collect);
        menuIds.put("menu_find", DrawableIds.menu_find);
        menuIds.put("menu_share", DrawableIds.menu_share);
        menuIds.put("menu_shoppingstore", DrawableIds.menu_shoppingstore);
        menuIds.put("menu_news", DrawableIds.menu_news);
        menuIds.put("menu_refresh", DrawableIds.menu_refresh);
        menuIds.put("menu_setting", DrawableIds.menu_setting);
        menuIds.put("menu_scan", DrawableIds.menu_scan);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent paramIntent) {
        ActivityResultListener cb = null;
        for (ActivityResultListener i : callbacks) {
            try {
                cb = i;
                cb.onActivityResult(requestCode, resultCode, paramIntent);
            } catch (Exception e) {
                e.printStackTrace();
                if (cb != null) {
                    callbacks.remove(cb);
                }
                break;
            }
        }
        switch (requestCode) {
            // Request 2 delivers the picked Uri to the topmost visible page, or null when the
            // result is not OK or carries no intent.
            case 2:
                Uri result = paramIntent != null && resultCode == Activity.RESULT_OK ? paramIntent.getData() : null;
                ECPWebview webview = findVisibleWebView();
                if (webview != null) {
                    webview.onFileChosen(result);
                }
                break;
            // Request 9 is handled only when the result code is 10.
            case 9:
                if (resultCode == 10) {
                    handleResultIntent(paramIntent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (webContainer == null) {
            return;
        }
        int count = webContainer.getChildCount();
        boolean has = false;
        for (int i = count - 1; i >= 0; i--) {
            View child = webContainer.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child instanceof ECPWebview) {
                ((ECPWebview) child).handleBack();
                has = true;
            }
        }
        if (!has) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (AppContext.getInstance().getPrefs().getBoolean("_webviewVedio_portrait", false)) {
            return;
        }
        switch (config.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            default:
                break;
        }
        AlertDialogHelper.refreshSystemBar(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChunkFileManager.getInstance().removeListener(this);
        for (int i = 0; i < webviews.size(); i++) {
            webviews.get(i).destroyWeb();
        }
        webviews.clear();
        KeyValueStore store = AppContext.getInstance().getPrefs();
        if (store != null) {
            store.remove("_webviewVedio_portrait");
            store.remove("web_use_anyoffice");
        }
        AppContext.getInstance().getTaskManager().clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (int i = 0; i < webviews.size(); i++) {
            webviews.get(i).pauseWebView();
        }
    }

    @Override
    public void onPermissionResult(int webId, String[] result) {
        ECPWebview webview = findWebView(webId);
        if (webview != null) {
            webview.notifyHeaderEvent(result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (permissions.length == 0 || grantResults.length == 0) {
                    return;
                }
                String failedPermission = null;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        failedPermission = permissions[i];
                        break;
                    }
                }
                if (failedPermission != null) {
                    String msg = PermissionHelper.getPermissionTip(failedPermission);
                    msg = TextUtils.isEmpty(msg) ? "部分权限未授权，会影响功能正常使用" : msg + "权限未授权，会影响功能正常使用";
                    AlertDialogHelper.showDialog(this, "提示", msg, "忽略", "设置权限", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                PermissionHelper.openAppDetailSettings(getApplication());
                            }
                        }
                    });
                }
                ActivityResultListener cb = null;
                for (ActivityResultListener i : callbacks) {
                    try {
                        cb = i;
                        cb.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (cb != null) {
                            callbacks.remove(cb);
                        }
                        break;
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChunkFileManager.getInstance().addListener(this);
        for (int i = 0; i < webviews.size(); i++) {
            webviews.get(i).resumeWebView();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        Object o = AppContext.getInstance().getConfigCache().get("rfidkeys");
        if (o != null) {
            try {
                List<Integer> ks = (List<Integer>) o;
                if (ks.contains(keyCode)) {
                    JSONObject data = new JSONObject();
                    data.put("success", true);
                    data.put("result", keyCode);
                    JSONObject param = new JSONObject();
                    param.put("toEventID", event.getAction() == KeyEvent.ACTION_UP ? "rfidEvent_keyup" : "rfidEvent_keydown");
                    param.put("data", data.toString());
                    this.save(param);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reads "data", "eventId" and "webId" (default -1) and reports a successful result to the
     * matching page, if any.
     */
    private void handleResultIntent(Intent data) {
        String payload = data.getStringExtra("data");
        String eventID = data.getStringExtra("eventId");
        int webviewID = data.getIntExtra("webId", -1);
        ECPWebview view = findWebView(webviewID);
        if (view != null) {
            view.notifyPJF(eventID, true, payload);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
