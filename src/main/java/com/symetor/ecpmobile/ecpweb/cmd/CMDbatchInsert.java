/*
 * Inserts many rows with one SQL statement on a background thread. execute stores the parameters
 * and queues this command. run then writes either to the org database through DbManager or to the
 * DbAccess database inside a transaction, and reports success or failure with the SQL text under
 * the given eventId.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpdb.DbAccess;
import com.symetor.ecpmobile.ecpdb.EcpHandle;

import app.files.JsonUtils;
import app.storage.DbManager;
import app.config.AppContext;
import task.BackgroundExecutor;

public class CMDbatchInsert extends BaseCommand implements Runnable {
    private JSONObject params2;

    /**
     * A false return from insertRows is turned into an exception so that the catch in run reports
     * failure.
     */
    private void executeOrgDbInsert(String sql, JSONArray arr) {
        DbManager dbManager = DbManager.getInstance();

        dbManager.open();
        boolean inserted = dbManager.insertRows(sql, arr);
        dbManager.close();
        if (!inserted) {
            throw new IllegalStateException(sql);
        }
    }

    @Override
    public JSONObject execute(JSONObject params, int level, String callbackId) {
        this.params2 = params;
        BackgroundExecutor.getInstance().submit(this);
        return buildResult(true, null);
    }

    @Override
    public void run() {
        String sql = JsonUtils.getString(this.params2, "sqlStr");
        // Only the exact name "orgDB" selects DbManager; any other value, including the default,
        // goes through insertBatch.
        String dbName = JsonUtils.getStringOrDefault(this.params2, "dbName", "default");
        String eventId = JsonUtils.getString(this.params2, "eventId");
        JSONArray arr = this.params2.getJSONArray("dataArr");

        try {
            if(dbName.equals("orgDB")) {
                executeOrgDbInsert(sql, arr);
            }else {
                insertBatch(sql, arr);
            }
            finish2(eventId, true, sql);
        } catch (Exception e) {
            e.printStackTrace();
            finish2(eventId, false, sql);
        }
    }

    /**
     * Each element of arr is one row of values bound by position. With [["a","1"],["b","2"]], "a"
     * goes to parameter 1 and "1" to parameter 2 for the first row, and the statement is reset
     * before the second. All rows commit together at the end.
     */
    public void insertBatch(String sql, JSONArray arr) {
        DbAccess access = AppContext.getInstance().getDbAccess();
        try {
            access.beginTransaction();
            EcpHandle st = access.prepare(sql);

            for (int i = 0; i < arr.size(); i++) {
                st.reset();
                JSONArray tmpArr = arr.getJSONArray(i);
                for (int j = 0; j < tmpArr.size(); j++) {
                    // Statement parameters are 1-based, hence j + 1, and every value is bound as a
                    // string.
                    st.setValue(j + 1, JsonUtils.getString(tmpArr, j));
                }
                st.getValue();
            }
            access.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                access.endTransaction();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            throw new RuntimeException(e);
        }
    }
}
