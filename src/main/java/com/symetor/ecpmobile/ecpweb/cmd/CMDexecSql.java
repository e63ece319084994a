/*
 * Runs an SQL string sent by the caller against one of two stores and returns the rows as a JSON
 * array string. The dbName field picks the store: orgDB goes to DbManager, and any other name,
 * including the default, goes to the application database from AppContext. A missing sqlStr gives
 * a failed result with no data, and any exception gives a failed result with its message.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpdb.ECPDBException;

import app.files.JsonUtils;

import app.config.AppContext;

import app.storage.DbManager;

/**
 *  [执行SQL语句]
 */
public class CMDexecSql extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject jsonObject, int id, String eventId) {
        try {
            String sqlStr = JsonUtils.getString(jsonObject, "sqlStr");
            String dbName = JsonUtils.getStringOrDefault(jsonObject, "dbName", "default");
            boolean autoCommit = JsonUtils.getBooleanOrDefault(jsonObject, "autoCommit", true);

            if (sqlStr != null && dbName != null) {
                // Only surrounding whitespace is stripped; the statement text is otherwise passed
                // on unchanged.
                sqlStr = sqlStr.trim();
                JSONArray ar;
                if (dbName.equals("orgDB")) {
                    ar = queryOrgDb(sqlStr, autoCommit);
                } else {
                    ar = queryLocalDb(sqlStr, autoCommit);
                }
                // A null array becomes an empty string here. The local path never returns null
                // because it substitutes an empty array, so a local query with no rows yields [].
                return buildResult(true, ar == null ? "" : ar.toString());
            } else {
                return buildResult(false, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return buildResult(false, e.getMessage());
        }
    }

    private JSONArray queryLocalDb(String sqlStr, boolean autoCommit) throws ECPDBException {
        JSONArray ar = AppContext.get().getDatabase().query(sqlStr);
        if (ar == null) {
            ar = new JSONArray();
        }
        return ar;
    }

    private JSONArray queryOrgDb(String sqlStr, boolean autoCommit) {
        return DbManager.getInstance().query(sqlStr);
    }
}
