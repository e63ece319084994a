/*
 * Holds one process-wide connection to the SQLite database "orgDB". open must run first;
 * insertRows and query then use the connection until close drops it. open always closes any
 * previous connection before making a new one.
 */
package app.storage;

import com.alibaba.fastjson.JSONArray;
import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;
import com.symetor.ecpmobile.ecpdb.DbAccess;
import com.symetor.ecpmobile.ecpdb.ECPDBException;
import com.symetor.ecpmobile.ecpdb.SqliteEcpDb;

import app.files.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class DbManager {

    private DbAccess db;
    private String dbName = "orgDB";
    private static DbManager instance = new DbManager();

    private DbManager() {
    }

    public static DbManager getInstance() {
        return instance;
    }

    public boolean insertRows(String tableName, JSONArray data) {
        // Without a prior open, nothing is written and false is returned.
        if (db == null) return false;
        try {
            for (int i = 0; i < data.size(); i++) {
                JSONArray row = data.getJSONArray(i);
                List<String> list = new ArrayList<String>();
                for (int j = 0; j < row.size(); j++) {
                    String value = JsonUtils.getString(row, j);
                    list.add(value);
                }
                // Each row's cells become strings and are passed with tableName in the position
                // where DbKeyValueStore passes SQL text; an exception ends the loop and returns
                // false after earlier rows were already sent.
                db.query(tableName, list.toArray(list.toArray(new String[0])));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void close() {
        if (db != null) {
            try {
                db.close();
            } catch (ECPDBException e) {
                e.printStackTrace();
            }
            db = null;
        }
    }

    public JSONArray query(String sql) {
        try {
            // Called before open or after close, the null connection throws, and the catch turns
            // that into a null result.
            return db.execute(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 打开ecp数据库
     *
     * @return boolean
     */
    public boolean open() {
        close();
        try {
            db = new SqliteEcpDb(ECPBaseApplication.getInstance(), dbName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
