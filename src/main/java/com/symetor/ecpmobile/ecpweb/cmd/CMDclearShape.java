/*
 * Clears one user's stored shape gesture data by removing two preference entries keyed by that
 * user's id. It reports the outcome as the string "true" or "false".
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.files.JsonUtils;
import app.config.AppContext;

public class CMDclearShape extends BaseCommand {

    private String userId;

    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {

        userId = JsonUtils.getString(params, "userid");

        // A missing or empty userid fails with the message "false" and removes nothing.
        if (TextUtils.isEmpty(userId)) {
            return buildResult(false, String.valueOf(false));
        }

        // For userid "u1" the keys removed are "Shapeu1" and "_guest_count_u1".
        AppContext.getInstance().getPreferences().remove(String.format("Shape%s", userId));
        AppContext.getInstance().getPreferences().remove("_guest_count_" + userId);

        return buildResult(true, String.valueOf(true));
    }
}
