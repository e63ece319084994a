/*
 * Hides the soft keyboard for the web page's window through the input method service, always with
 * success.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSONObject;

/**
 * 隐藏系统键盘
 */
public class CMDhideSoftKeyboard extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        ((InputMethodManager) webManager.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(webPage.getWindowToken(), 0);
        return buildResult(true, null);
    }
}
