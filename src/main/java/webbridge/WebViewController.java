package webbridge;

import android.app.Activity;

import callback.BridgeCallback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The operations the page host offers to bridge handlers: header, dialogs, navigation, loading
 * state, callbacks and permissions.
 */
public interface WebViewController
{
    int setHeaderVisible(boolean visible);

    int showDialog(JSONObject params);

    boolean setLeftButton(JSONObject params);

    boolean setRightButton(JSONObject params);

    boolean setTitle(JSONObject params);

    boolean setHeaderStyle(JSONObject params);

    int getMode();

    void setHeader(JSONObject params);

    boolean reset(JSONObject jsonObject);

    /**
     * Flags add up: each call sets one more, and hasFlag tests for one of them.
     */
    void addFlag(int flag);

    boolean hasFlag(int mode);

    void close();

    void callJs(JSONObject params);

    boolean showLoading(JSONObject params);

    boolean hideLoading(JSONObject params);

    boolean goBack(JSONObject params);

    int openPage(JSONObject params);

    boolean closePage(JSONObject params);

    boolean reload(JSONObject params);

    void setMode(int mode);

    void addCallback(BridgeCallback callback);

    JSONObject getWebData();

    JSONObject getPageInfo(JSONObject params);

    /**
     * The request code given here should identify the answer when the permission result comes
     * back.
     */
    void requestPermissions(int requestCode, String[] permissions);

    void removeCallback(BridgeCallback callback);

    JSONArray getData();

    boolean showToast(JSONObject params);

    void sendResult(JSONObject params);

    Activity getActivity();
}
