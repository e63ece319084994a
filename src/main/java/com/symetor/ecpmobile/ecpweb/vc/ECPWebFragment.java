/*
 * Keeps a stack of ECPWebview instances inside webContainer and answers the WebViewController
 * calls made against them, each call picking a webview by its numeric web id. getCode puts a
 * reused or new webview on top and hides the previous top child, and setMode removes one and shows
 * whatever is then on top. One ECPLoadingLayout in loadingContainer works as a counted overlay:
 * parseStatus raises its count or creates it and schedules a timeout message through the
 * ChunkFileManager singleton, and computeOffset lowers or clears the count. ChunkFileManager
 * messages arrive in handleMessage, which routes each code to these methods or to
 * onPermissionResult. Activity results go first to the registered listeners and then to file
 * choosing or event delivery.
 */
package com.symetor.ecpmobile.ecpweb.vc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpbase.base.ECPBaseFragment;
import com.symetor.ecpmobile.ecpbase.base.ChunkFileManager;
import com.symetor.ecpmobile.ecpbase.views.loading.ECPLoadingLayout;
import com.symetor.ecpmobile.ecpweb.view.ECPWebview;

import app.files.AppUtil;
import app.files.JsonUtils;
import app.files.RandomUtil;

import webbridge.WebViewController;
import webbridge.DrawableIds;
import webbridge.ViewIds;
import webbridge.LayoutIds;

import app.webview.ActivityResultListener;

import record.RecordPopupWindow;

import app.config.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * webView的fragment
 */
public class ECPWebFragment extends ECPBaseFragment implements ChunkFileManager.MessageListener, WebViewController {
    /**
     * Maps menu key strings to drawable ids; initMenuIcons fills it, and the same map object is
     * handed to every ECPWebview this fragment creates.
     */
    private Map<String, Integer> menuIcons;
    protected RelativeLayout webContainer;
    private RelativeLayout loadingContainer;
    /**
     * A copy-on-write list, so a listener can add or remove itself from inside onActivityResult
     * while the loop is iterating without a ConcurrentModificationException.
     */
    private List<ActivityResultListener> activityResultListeners;
    /**
     * Every webview created here, attached or not; getCode reuses entries whose isAttached is
     * false, and nothing in this class removes entries, so lookups by id can still find detached
     * instances.
     */
    private List<ECPWebview> webviews;
    /**
     * Source of web ids; getCode takes one per load, so each load gets a fresh id even when a
     * webview object is reused (0 for the first load, 1 for the second, and so on).
     */
    private int webIdCounter;

    public ECPWebFragment() {
        webviews = new ArrayList<>(2);
        menuIcons = new HashMap<>();
        activityResultListeners = new CopyOnWriteArrayList<>();
        webIdCounter = 0;
    }

    /**
     * Linear search of the webviews list rather than the container, so a removed but still listed
     * webview can match; returns null when nothing matches, which is what the -1 defaults used by
     * callers lead to because ids start at 0.
     */
    private ECPWebview getWebviewById(int srcWebviewID) {
        int l = webviews.size();
        for (int i = 0; i < l; i++) {
            ECPWebview webview = webviews.get(i);
            if (webview.getWebId() == srcWebviewID) {
                return webview;
            }
        }
        return null;
    }

    /**
     * Expects a non-null Intent carrying the "data", "eventId" and "webId" extras; a missing webId
     * reads as -1, matches no webview, and the result is dropped.
     */
    private void handleEventResult(Intent data) {
        String result = data.getStringExtra("data");
        String eventID = data.getStringExtra("eventId");
        int srcWebID = data.getIntExtra("webId", -1);
        ECPWebview webview = getWebviewById(srcWebID);
        if (webview != null) {
            webview.notifyPJF(eventID, true, result);
        }
    }

    /**
     * Lowers the overlay count by one, or to zero when clear is true, and removes the overlay once
     * the count drops below 1. Example: count 3 returns 2 and keeps the overlay; count 1 removes
     * it and returns 0; clear with count 5 also removes it. Returns 0 when there is no overlay.
     */
    @Override
    public int computeOffset(boolean clear) {
        ECPLoadingLayout loading = null;
        int l = loadingContainer.getChildCount();
        for (int i = 0; i < l; i++) {
            if (loadingContainer.getChildAt(i) instanceof ECPLoadingLayout) {
                loading = (ECPLoadingLayout) loadingContainer.getChildAt(i);
                break;
            }
        }
        if (loading == null) {
            return 0;
        }
        int count = loading.getCount() - 1;
        if (clear) {
            count = 0;
        }
        loading.setCount(count);
        if (count < 1) {
            loadingContainer.removeView(loading);
            loadingContainer.requestLayout();
            loadingContainer.postInvalidate();
            return 0;
        }
        return count;
    }


    /**
     * Shows the loading overlay or raises its count. A null JSON keeps the defaults: a 30 second
     * timeout, style 0 and empty text. An overlay of the same style only has its count raised and
     * keeps its existing timer. An overlay of a different style is removed, which drops its count,
     * and a new one starts at 1.
     */
    @Override
    public int parseStatus(JSONObject jsonObject) {
        int duration = 30;
        int loadingType = 0;
        String text = "";
        if (jsonObject != null) {
            duration = JsonUtils.getIntegerOrDefault(jsonObject, "timeout", 30);
            loadingType = JsonUtils.getIntegerOrDefault(jsonObject, "style", 0);
            text = jsonObject.getString("text");
        }
        boolean exists = false;
        ECPLoadingLayout loading = null;
        int l = loadingContainer.getChildCount();
        for (int i = 0; i < l; i++) {
            if (loadingContainer.getChildAt(i) instanceof ECPLoadingLayout) {
                exists = true;
                loading = (ECPLoadingLayout) loadingContainer.getChildAt(i);
                break;
            }
        }
        if (exists) {
            int count = loading.getCount() + 1;
            if (loadingType == loading.getType()) {
                loading.setCount(count);
                return count;
            }
            loadingContainer.removeView(loading);
            loadingContainer.requestLayout();
            loadingContainer.postInvalidate();
        }
        loading = new ECPLoadingLayout(getHostActivity(), text, loadingType);
        // Uses the container's current pixel size; before the first layout pass Android reports
        // both as 0.
        loading.setLayoutParams(new ViewGroup.LayoutParams(loadingContainer.getWidth(), loadingContainer.getHeight()));
        loadingContainer.addView(loading);
        loading.setCount(1);
        loading.setFocusableInTouchMode(true);
        loading.setFocusable(true);
        // Clearing any pending 91252 first keeps only one timeout queued. The delay is in
        // milliseconds, so timeout 5 gives 5000; when it fires, handleMessage calls computeOffset.
        ChunkFileManager.getInstance().removeMessages(true, 91252);
        ChunkFileManager.getInstance().sendMessageDelayed(true, duration * 1000, 91252);
        return 1;
    }

    /**
     * Applies the JSON as the right button of the addressed webview; returns false when the id
     * matches nothing.
     */
    @Override
    public boolean isLoadable(JSONObject jsonObject) {
        int srcWebviewID = JsonUtils.getIntegerOrDefault(jsonObject, "webviewID", -1);
        ECPWebview webview = getWebviewById(srcWebviewID);
        if (webview != null) {
            webview.setRightButton(jsonObject);
            return true;
        }
        return false;
    }

    /**
     * Hides the header of the addressed webview; false when not found.
     */
    @Override
    public boolean isShowable(JSONObject jsonObject) {
        int srcWebviewID = JsonUtils.getIntegerOrDefault(jsonObject, "webviewID", -1);
        ECPWebview webview = getWebviewById(srcWebviewID);
        if (webview != null) {
            webview.setHeaderVisible(false);
            return true;
        }
        return false;
    }

    /**
     * Sets the addressed webview's header title from "text"; false when not found.
     */
    @Override
    public boolean isEnabled(JSONObject jsonObject) {
        int srcWebviewID = JsonUtils.getIntegerOrDefault(jsonObject, "webviewID", -1);
        ECPWebview webview = getWebviewById(srcWebviewID);
        if (webview != null) {
            webview.setHeaderTitle(jsonObject.getString("text"));
            return true;
        }
        return false;
    }

    /**
     * The "sys_ask_close" event closes the webview named by fromID through setMode; fastjson's
     * getIntValue gives 0 when that key is absent. Any other event and its data go to the targetID
     * webview. Returns true in every case, even when no target matches.
     */
    @Override
    public boolean isVisible(JSONObject jsonObject) {
        int srcWebviewID = JsonUtils.getIntegerOrDefault(jsonObject, "targetID", -1);
        String event = jsonObject.getString("toEventID");
        String data = jsonObject.getString("data");
        int webID = jsonObject.getIntValue("fromID");
        if ("sys_ask_close".equals(event)) {
            setMode(webID);
            return true;
        }
        ECPWebview webview = getWebviewById(srcWebviewID);
        if (webview != null) {
            webview.sendShellNotify(event, data);
        }
        return true;
    }

    /**
     * Returns the overlay count, or 0 when no overlay is shown.
     */
    @Override
    public int getState() {
        int state = 0;
        ECPLoadingLayout loading = null;
        int l = loadingContainer.getChildCount();
        for (int i = 0; i < l; i++) {
            if (loadingContainer.getChildAt(i) instanceof ECPLoadingLayout) {
                loading = (ECPLoadingLayout) loadingContainer.getChildAt(i);
                break;
            }
        }
        return loading != null ? loading.getCount() : state;
    }


    /**
     * From API 28 each process that uses WebView needs its own data directory suffix, and it must
     * be set before the first WebView in that process. A process name containing ":" is used as it
     * stands; otherwise the package name plus ":ecpweb" is used. Throwable is caught because the
     * platform throws IllegalStateException once a WebView already exists.
     */
    @Override
    protected void initData() {
        try {
            CookieManager.setAcceptFileSchemeCookies(false);
            if (Build.VERSION.SDK_INT >= 28) {

                String name = AppUtil.getProcessName(0);
                if (name == null || !name.contains(":")) {
                    WebView.setDataDirectorySuffix(getContext().getPackageName() + ":" + "ecpweb");
                } else {
                    WebView.setDataDirectorySuffix(name);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The "webData" argument, if present and valid JSON, becomes the first page; a parse
        // failure only logs, and no page is loaded.
        JSONObject param = null;
        Bundle data = getArguments();
        if (data != null) {
            String json = data.getString("webData");
            if (!TextUtils.isEmpty(json)) {
                try {
                    param = JSON.parseObject(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        ChunkFileManager.getInstance().addListener(this);
        // Runs before getCode so the icon map is already filled when the first ECPWebview receives
        // it.
        initMenuIcons();
        if (param != null) {
            getCode(param);
        }
    }

    /**
     * Walks from the top child down and returns the topmost visible ECPWebview, or null when none
     * is visible.
     */
    public ECPWebview getVisibleWebview() {
        int l = webContainer.getChildCount();
        for (int i = l - 1; i >= 0; i--) {
            View curV = webContainer.getChildAt(i);
            if (curV.getVisibility() == View.VISIBLE && curV instanceof ECPWebview) {
                return (ECPWebview) curV;
            }
        }
        return null;
    }

    /**
     * Protected so a subclass can change the keys put into the shared icon map.
     */
    protected void initMenuIcons() {
        menuIcons.put("menu_collect", DrawableIds.menu_collect);
        menuIcons.put("menu_find", DrawableIds.menu_find);
        menuIcons.put("menu_share", DrawableIds.menu_share);
        menuIcons.put("menu_shoppingstore", DrawableIds.menu_shoppingstore);
        menuIcons.put("menu_news", DrawableIds.menu_news);
        menuIcons.put("menu_refresh", DrawableIds.menu_refresh);
        menuIcons.put("menu_setting", DrawableIds.menu_setting);
        menuIcons.put("menu_scan", DrawableIds.menu_scan);
    }

    /**
     * Any orientation other than portrait, including undefined, switches the activity to portrait;
     * only portrait switches it to landscape.
     */
    public void toggleOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Every method that touches webContainer or loadingContainer depends on these lookups having
     * run first.
     */
    @Override
    protected void initParams() {
        webContainer = (RelativeLayout) findView(ViewIds.web_container);
        loadingContainer = (RelativeLayout) findView(ViewIds.loading_container);
    }


    /**
     * Opens a recording popup over loadingContainer. The output path is dir, "/", seven random
     * characters and ".wav". The time limit is converted to milliseconds (default 60 gives 60000).
     * Missing values default to webId -100, sample rate 16000, one channel, and no countdown
     * finish.
     */
    @Override
    public void loadConfig(JSONObject jsonObject) {
        int maxDuration = JsonUtils.getIntegerOrDefault(jsonObject, "timeLimit", 60);
        String eventID = jsonObject.getString("eventID");
        String tempDir = jsonObject.getString("dir");
        RecordPopupWindow window = new RecordPopupWindow(getHostActivity(), loadingContainer);
        String tempFile = tempDir + "/" + RandomUtil.randomString(7) + ".wav";
        window.configure(tempFile, eventID, JsonUtils.getIntegerOrDefault(jsonObject, "webId", -100), maxDuration * 1000, JsonUtils.getIntegerOrDefault(jsonObject, "audioSampleRate", 16000),
                JsonUtils.getIntegerOrDefault(jsonObject, "audioChannel", 1), JsonUtils.getBooleanOrDefault(jsonObject, "isCountDownFinish", false));
        window.show();
    }

    /**
     * Reports whether the addressed webview's header is visible; false when the id matches
     * nothing.
     */
    @Override
    public boolean checkConfig(JSONObject jsonObject) {
        int srcWebviewID = JsonUtils.getIntegerOrDefault(jsonObject, "webviewID", -1);
        ECPWebview webview = getWebviewById(srcWebviewID);
        if (webview != null) {
            return webview.isHeaderVisible();
        }
        return false;
    }

    @Override
    public void handleMessage(Message msg, boolean currentThread) {
        boolean issuccess = false;
        switch (msg.what) {
            // The overlay timeout queued by parseStatus; the count is fully cleared only when arg1
            // is 1, otherwise it drops by one.
            case 91252:
                if (msg.arg1 == 1) {
                    issuccess = true;
                }
                computeOffset(issuccess);
                break;
            // msg.obj must be a JSONObject or null, since it is cast before parseStatus applies
            // its defaults.
            case 91253:
                JSONObject timeObj = (JSONObject) msg.obj;
                parseStatus(timeObj);
                break;
            // Background and foreground entry build the same four-element result as isRequired and
            // always send it to web id 0, so only the webview holding id 0 is told.
            case 91242:
                String[] bgParam = new String[4];
                bgParam[0] = "_shell_background_enter_";
                bgParam[1] = "1";
                bgParam[2] = "";
                bgParam[3] = "";
                onPermissionResult(0, bgParam);
                break;
            case 91243:
                String[] fgParam = new String[4];
                fgParam[0] = "_shell_foreground_enter_";
                fgParam[1] = "1";
                fgParam[2] = "";
                fgParam[3] = "";
                onPermissionResult(0, fgParam);
                break;
            // Here arg1 is the target web id and obj must be a String[] in the result layout.
            case 91246:
            case 91247:
                onPermissionResult(msg.arg1, (String[]) msg.obj);
                break;
            case 91248:
                JSONObject recordObj = (JSONObject) msg.obj;
                loadConfig(recordObj);
                break;
            case 91255:
                toggleOrientation();
                break;
        }
    }

    /**
     * Closes a webview. An unknown id only makes the top child visible. A known one has its web
     * data cleared but stays in place when it is the only child. Otherwise it is removed, even if
     * it was not on top, and the new top child is shown. The removed instance stays in webviews
     * for getCode to reuse.
     */
    @Override
    public void setMode(final int srcWebviewID) {
        ECPWebview webview = getWebviewById(srcWebviewID);
        if (webview == null) {
            if (webContainer.getChildCount() > 0) {
                webContainer.getChildAt(webContainer.getChildCount() - 1).setVisibility(View.VISIBLE);
            }
            return;
        }
        webview.clearWebData();
        if (webContainer.getChildCount() <= 1) {
            return;
        }
        webContainer.removeView(webview);
        if (webContainer.getChildCount() > 0) {
            webContainer.getChildAt(webContainer.getChildCount() - 1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the addressed webview's left button; false when not found.
     */
    @Override
    public boolean hasMode(int srcWebviewID) {
        ECPWebview webview = getWebviewById(srcWebviewID);
        if (webview != null) {
            webview.setLeftButtonVisible(false);
            return true;
        }
        return false;
    }

    /**
     * Makes only the webview with the given id visible and sets every other child, including
     * non-webview children, to GONE. A missing id reads as 0.
     */
    @Override
    public void applyConfig(JSONObject jsonObject) {
        int srcWebviewID = jsonObject.getIntValue("webviewID");
        int l = webContainer.getChildCount();
        for (int i = 0; i < l; i++) {
            View curV = webContainer.getChildAt(i);
            if (curV instanceof ECPWebview) {
                int curID = ((ECPWebview) curV).getWebId();
                if (curID == srcWebviewID) {
                    curV.setVisibility(View.VISIBLE);
                    continue;
                }
                curV.setVisibility(View.GONE);
                continue;
            }
            curV.setVisibility(View.GONE);
        }
    }

    /**
     * Captures a screenshot of the addressed webview using the JSON options; false when not found.
     */
    @Override
    public boolean hasPermission(JSONObject jsonObject) {
        int srcWebviewID = jsonObject.getIntValue("webviewID");
        ECPWebview webview = getWebviewById(srcWebviewID);
        if (webview != null) {
            webview.captureScreenshot(getHostActivity(), jsonObject);
            return true;
        }
        return false;
    }

    /**
     * Shows the header of the addressed webview; false when not found.
     */
    @Override
    public boolean isSupported(JSONObject jsonObject) {
        int srcWebviewID = JsonUtils.getIntegerOrDefault(jsonObject, "webviewID", -1);
        ECPWebview webview = getWebviewById(srcWebviewID);
        if (webview != null) {
            webview.setHeaderVisible(true);
            return true;
        }
        return false;
    }

    /**
     * Accepts webviewID either as text or as a number. A non-empty string is parsed, so "3" gives
     * 3. An empty string, or one that fails to parse such as "abc", falls back to the integer read
     * with default -1.
     */
    @Override
    public boolean isAllowed(JSONObject jsonObject) {
        String srcWebViewIDStr = JsonUtils.getStringOrDefault(jsonObject, "webviewID", "");
        int srcWebviewID;
        try {
            if (TextUtils.isEmpty(srcWebViewIDStr)) {
                srcWebviewID = JsonUtils.getIntegerOrDefault(jsonObject, "webviewID", -1);
            } else {
                srcWebviewID = Integer.parseInt(srcWebViewIDStr);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            srcWebviewID = JsonUtils.getIntegerOrDefault(jsonObject, "webviewID", -1);
        }
        ECPWebview webview = getWebviewById(srcWebviewID);
        if (webview != null) {
            webview.setRightButtonV2(jsonObject);
            return true;
        }
        return false;
    }

    /**
     * Loads a page in a new top layer and returns its web id. Example: the first call creates
     * webview id 0; a second call hides it and puts id 1 above it. When the JSON has no webviewID,
     * the current list size is written into the caller's object before loading.
     */
    @Override
    public int getCode(JSONObject jsonObject) {
        if (!jsonObject.containsKey("webviewID")) {
            jsonObject.put("webviewID", webviews.size());
        }
        ECPWebview attachedWebview = null;
        boolean isNewCreated = false;
        int wsl = webviews.size();
        int curI = 0;
        // reuse the first webview that is not attached yet
        while (curI < wsl) {
            ECPWebview curWebview = webviews.get(curI);
            if (!curWebview.isAttached()) {
                attachedWebview = curWebview;
                break;
            }
            curI++;
        }
        // No detached instance exists, so a new one is created and kept in the list for later
        // reuse.
        if (attachedWebview == null) {
            isNewCreated = true;
            attachedWebview = new ECPWebview(getHostActivity(), menuIcons, this);
            webviews.add(attachedWebview);
        }
        // Only the current top child is hidden; lower children already had their visibility set
        // when they were covered.
        int childCount = webContainer.getChildCount();
        if (childCount >= 1) {
            webContainer.getChildAt(childCount - 1).setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        attachedWebview.setLayoutParams(params);
        // The id is taken after the increment is read, and isNewCreated lets loadPage tell a fresh
        // instance from a reused one; the view is added after loading begins.
        attachedWebview.loadPage(jsonObject, webIdCounter++,isNewCreated, null);
        webContainer.addView(attachedWebview);
        return attachedWebview.getWebId();
    }

    /**
     * Sets the left button text, with actionType defaulting to "default"; false when not found.
     */
    @Override
    public boolean isCached(JSONObject jsonParam) {
        int srcWebviewID = JsonUtils.getIntegerOrDefault(jsonParam, "webviewID", -1);
        ECPWebview webview = getWebviewById(srcWebviewID);
        if (webview != null) {
            webview.setLeftButton(null, jsonParam.getString("text"),
                    JsonUtils.getStringOrDefault(jsonParam, "actionType", "default"));
            return true;
        }
        return false;
    }

    /**
     * Passes the JSON to setMiniClose on the addressed webview; false when not found.
     */
    @Override
    public boolean isReady(JSONObject jsonParam) {
        int srcWebviewID = JsonUtils.getIntegerOrDefault(jsonParam, "webviewID", -1);
        ECPWebview webview = getWebviewById(srcWebviewID);
        if (webview != null) {
            webview.setMiniClose(jsonParam);
            return true;
        }
        return false;
    }

    /**
     * Every registered listener sees every result first. Request 2 then gives the chosen Uri to
     * the top visible webview, or null when the user cancelled or there is no data. Request 9 with
     * result code 10 delivers an event result. Any other code reaches only the listeners.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultListener item : activityResultListeners) {
            item.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case 2:
                Uri result = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.getData();
                }
                ECPWebview webview = getVisibleWebview();
                if (webview != null) {
                    webview.onFileChosen(result);
                }
                break;
            case 9:
                switch (resultCode) {
                    case 10:
                        handleEventResult(data);
                        break;

                }
                break;
        }
    }

    /**
     * Registers for ChunkFileManager messages when attached; onDestroy and onDetach both
     * unregister.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ChunkFileManager.getInstance().addListener(this);
    }

    /**
     * When the "_webviewVedio_portrait" preference is true the window flags are left alone.
     * Otherwise landscape goes full screen and portrait leaves it, each clearing the opposite flag
     * so only one flag is set at a time.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean maintain = AppContext.getInstance().getPrefs().getBoolean("_webviewVedio_portrait", false);
        if (maintain) {
            return;
        }
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChunkFileManager.getInstance().removeListener(this);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        ChunkFileManager.getInstance().removeListener(this);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_ecp_web;
    }

    /**
     * Sets the overlay count directly, with negatives clamped to 0; unlike computeOffset, it never
     * removes the overlay, even at 0, and does nothing when no overlay exists.
     */
    @Override
    public void setLoadingCount(int count) {
        ECPLoadingLayout loading = null;
        int l = loadingContainer.getChildCount();
        for (int i = 0; i < l; i++) {
            if (loadingContainer.getChildAt(i) instanceof ECPLoadingLayout) {
                loading = (ECPLoadingLayout) loadingContainer.getChildAt(i);
                break;
            }
        }
        if (count < 0) {
            count = 0;
        }
        if (loading != null) {
            loading.setCount(count);
        }
    }

    @Override
    public void setCallback(ActivityResultListener cb) {
        try {
            activityResultListeners.add(cb);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeCallback(ActivityResultListener cb) {
        try {
            activityResultListeners.remove(cb);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
    }

    /**
     * Returns the id and creator id of the topmost visible webview, or an empty object when none
     * is visible.
     */
    @Override
    public JSONObject getConfig(){
        JSONObject ret = new JSONObject();
        int count = webContainer.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View curChild = webContainer.getChildAt(i);
            if (curChild.getVisibility() == View.VISIBLE && curChild instanceof ECPWebview) {
                ECPWebview webview = (ECPWebview) curChild;
                int webviewId = webview.getWebId();
                int ctorId = webview.getWebCreatorID();
                ret.put("webviewID",webviewId);
                ret.put("creatorID",ctorId);
                return ret;
            }
        }
        return ret;
    }

    /**
     * Walks visible webviews from the top down and returns the id and creator id of the first one
     * whose id matches; returns an empty object when none matches.
     */
    @Override
    public JSONObject mergeConfig(final JSONObject param) {
        int webviewIDParam = JsonUtils.getInteger(param,"webviewID");
        JSONObject ret = new JSONObject();
        int count = webContainer.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View curChild = webContainer.getChildAt(i);
            if (curChild.getVisibility() == View.VISIBLE && curChild instanceof ECPWebview) {
                ECPWebview webview = (ECPWebview) curChild;
                int webviewId = webview.getWebId();
                if (webviewId == webviewIDParam){
                    int ctorId = webview.getWebCreatorID();
                    ret.put("webviewID",webviewId);
                    ret.put("creatorID",ctorId);
                    return ret;
                }
            }
        }
        return ret;
    }

    /**
     * Sends the event to every webview child, hidden ones included, and always returns true.
     */
    @Override
    public boolean save(final JSONObject param) {
        String event = param.getString("toEventID");
        String data = param.getString("data");
        int count = webContainer.getChildCount();
        for (int i =0; i < count ; i++) {
            View curChild = webContainer.getChildAt(i);
            if (curChild instanceof ECPWebview) {
                ((ECPWebview) curChild).sendShellNotify(event,data);
            }
        }
        return true;
    }

    @Override
    public String getFragmentTag() {
        return "webcontainer";
    }

    /**
     * Results built in this class are four strings: event id, "1" or "0" for success, and a value
     * given twice. A target id that matches no webview drops the result.
     */
    @Override
    public void onPermissionResult(int targetWebId, final String[] result) {
        ECPWebview target = getWebviewById(targetWebId);
        if (target != null){
            target.notifyHeaderEvent(result);
        }
    }

    /**
     * Runs script in the webviewID webview, taking "jsStr" and falling back to "js". The reply
     * goes to srcWebviewID, which defaults to webviewID. A null script value becomes the empty
     * string. A missing webview gets an immediate "0" result with empty values; otherwise the
     * result arrives later through the callback.
     */
    @Override
    public void isRequired(JSONObject param) {
        int srcWebviewId = param.getIntValue("webviewID");
        String jsStr = param.getString("jsStr");
        if (TextUtils.isEmpty(jsStr)){
            jsStr = param.getString("js");
        }
        int tmpSrcWebView = JsonUtils.getIntegerOrDefault(param,"srcWebviewID",srcWebviewId);
        String eventId = param.getString("eventID");
        ECPWebview target = getWebviewById(srcWebviewId);
        if (target != null){
            target.evaluateJs(jsStr, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (s == null) {
                        s = "";
                    }
                    String[] result = new String[4];
                    result[0] = eventId;
                    result[1] = "1";
                    result[2] = s;
                    result[3] = s;
                    onPermissionResult(tmpSrcWebView,result);
                }
            });
        }else {
            String[] result = new String[4];
            result[0] = eventId;
            result[1] = "0";
            result[2] = "";
            result[3] = "";
            onPermissionResult(tmpSrcWebView,result);
        }
    }

    /**
     * Lists the id and creator id of every webview child from bottom to top, hidden ones included.
     */
    @Override
    public JSONArray getItems(){
        JSONArray ret = new JSONArray();
        int count = webContainer.getChildCount();
        for (int i =0; i < count ; i++) {
            View curChild = webContainer.getChildAt(i);
            if (curChild instanceof ECPWebview) {
                JSONObject curObject = new JSONObject();
                ECPWebview webview = (ECPWebview) curChild;
                int webviewId = webview.getWebId();
                int ctorId = webview.getWebCreatorID();
                curObject.put("webviewID",webviewId);
                curObject.put("creatorID",ctorId);
                ret.add(curObject);
            }
        }
        return ret;
    }
}
