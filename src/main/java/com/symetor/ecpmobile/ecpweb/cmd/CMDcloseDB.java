/*
 * Closes the shared database manager when the caller names the orgDB database.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.files.JsonUtils;
import app.storage.DbManager;

public class CMDcloseDB extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {
        String dbName = JsonUtils.getStringOrDefault(params, "dbName", "default");

        // Any other name still reports success but does nothing. This includes "default", which is
        // used when dbName is absent.
        if (dbName.equals("orgDB")) {
            // 关闭数据库
            DbManager.getInstance().close();
        }

        return buildResult(true, null);
    }
}
