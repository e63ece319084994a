package webbridge;

import android.app.Activity;

import app.webview.ActivityResultListener;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The operations the page host (ECPWebActivity, ECPWebFragment) offers to the commands and pages:
 * pages, header, loading overlay, events, callbacks.
 */
public interface WebViewController
{
    /** show the loading overlay; returns its count */
    int parseStatus(JSONObject params);

    /** hide the loading overlay (all when true); returns the count left */
    int computeOffset(boolean resetAll);

    int getState();

    void setLoadingCount(int count);

    /** close the container */
    void reset();

    /** show one page */
    void applyConfig(JSONObject params);

    /** new page; returns its id */
    int getCode(JSONObject params);

    /** close one page */
    void setMode(int webId);

    JSONObject getConfig();

    JSONObject mergeConfig(JSONObject params);

    JSONArray getItems();

    /** event to one page */
    boolean isVisible(JSONObject params);

    /** event to all pages */
    boolean save(JSONObject params);

    /** run a script in a page and reply */
    void isRequired(JSONObject params);

    /** event to a page: {eventId, "1"|"0", data, extra} */
    void onPermissionResult(int webId, String[] result);

    /** screenshot of a page */
    boolean hasPermission(JSONObject params);

    /** audio record popup */
    void loadConfig(JSONObject params);

    boolean isShowable(JSONObject params);

    boolean isSupported(JSONObject params);

    boolean checkConfig(JSONObject params);

    boolean hasMode(int webId);

    boolean isCached(JSONObject params);

    boolean isEnabled(JSONObject params);

    boolean isLoadable(JSONObject params);

    boolean isReady(JSONObject params);

    boolean isAllowed(JSONObject params);

    /** add an activity result listener */
    void setCallback(ActivityResultListener callback);

    /** remove an activity result listener */
    void removeCallback(ActivityResultListener callback);

    Activity getActivity();
}
