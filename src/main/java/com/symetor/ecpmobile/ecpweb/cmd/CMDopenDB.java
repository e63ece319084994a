/*
 * Opens the shared DbManager instance only when dbName is orgDB. Any other name, including the
 * default, still returns success without doing anything.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.files.JsonUtils;

import app.storage.DbManager;

public class CMDopenDB extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int viewId, String callbackId) {
        String dbName = JsonUtils.getStringOrDefault(params, "dbName", "default");
        if (dbName.equals("orgDB")) {
            DbManager.getInstance().open();
        }

        return buildResult(true, null);
    }
}
