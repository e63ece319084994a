/*
 * Saves a key/value string pair and fails when either one is missing. Type 0 writes to the store
 * from getSecureStore, and anything else writes to the preferences store through the 2-suffixed
 * methods.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.config.AppContext;
import app.files.JsonUtils;

import app.storage.KeyValueStore;

public class CMDpresidentDataStorage extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int webId, String eventId) {
        String key = JsonUtils.getString(params, "key");
        String value = JsonUtils.getString(params, "value");
        String type = JsonUtils.getString(params, "type");
        // Defaults to true, which overwrites; with false the value is written only when the key is
        // absent, so an existing entry keeps its old value.
        boolean bForceUpdate = JsonUtils.getBooleanOrDefault(params, "bForceUpdate", true);
        if (key == null || value == null) {
            return buildResult(false, null);
        }
        if ("0".equals(type)) {
            if (bForceUpdate || !AppContext.getInstance().getSecureStore().contains(key))
                AppContext.getInstance().getSecureStore().putString(key, value);
        } else {
            KeyValueStore store = AppContext.getInstance().getPrefs();
            if (bForceUpdate || !store.contains2(key))
                store.putString2(key, value);
        }
        return buildResult(true, null);
    }
}
