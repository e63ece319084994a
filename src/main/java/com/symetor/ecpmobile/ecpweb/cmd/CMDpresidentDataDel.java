/*
 * Removes one key from a store, and a missing key fails. Type 0 targets the store from
 * getSecureStore, while any other value, including no type at all, removes the key from the
 * preferences store through remove2.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.config.AppContext;
import app.files.JsonUtils;

public class CMDpresidentDataDel extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int webId, String eventId) {
        String key = JsonUtils.getString(params, "key");
        if (key == null) {
            return buildResult(false, null);
        }
        String type = JsonUtils.getString(params, "type");
        if ("0".equals(type)) {
            AppContext.getInstance().getSecureStore().remove(key);
        } else {
            AppContext.getInstance().getPrefs().remove2(key);
        }
        return buildResult(true, null);
    }
}
