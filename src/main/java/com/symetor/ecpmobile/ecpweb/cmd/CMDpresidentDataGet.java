/*
 * Reads one stored string: type 0 reads the store from getSecureStore and anything else reads the
 * ecpdata preferences file. A found value is returned as the message, while an absent one reports
 * failure.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.config.AppContext;
import app.files.JsonUtils;

public class CMDpresidentDataGet extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int webId, String eventId) {
        String key = JsonUtils.getString(params, "key");
        if (key == null) {
            return buildResult(false, null);
        }
        String value = null;
        // Appending an empty string lets a numeric 0 match as well as the text 0; a missing type
        // becomes null and falls to the preferences branch.
        if ("0".equals(params.get("type") + "")) {
            value = AppContext.getInstance().getSecureStore().getString(key, null);
        } else {
            value = AppContext.getInstance().getPrefs().getStringFrom("ecpdata", key, null);
        }
        if (value != null) {
            return buildResult(true, value);
        } else {
            return buildResult(false, "");
        }
    }
}
