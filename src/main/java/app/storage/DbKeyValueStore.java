/*
 * Stores string key-value pairs in a SQLite table through DbAccess, one row per (flag, key) pair,
 * where the flag column acts as a namespace: "ecpdata" for the *2 methods and "java_data" for the
 * Java methods. Writes turn ints and booleans into text and go through putValue. Reads go through
 * queryValue and parse the text back, falling back to the caller's default when no row exists or
 * parsing fails. The constructor creates the table if needed, and every other method relies on it
 * existing.
 */
package app.storage;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpdb.DbAccess;
import com.symetor.ecpmobile.ecpdb.ECPDBException;

import app.logging.Logger;

/**
 * 用sqlite 实现键值对存储
 *
 */
public class DbKeyValueStore implements KeyValueStore {

    /**
     * Assigned only in the constructor and used by every query.
     */
    private DbAccess db;

    public DbKeyValueStore(DbAccess db) {
        this.db = db;

        try {
            // A failure here is only logged; later calls then hit their own catch blocks and
            // return defaults or false.
            db.execute(SQL_CREATE);
        } catch (ECPDBException e) {
            Logger.d("create table ", e);
            e.printStackTrace();
        }
    }

    /**
     * The unique (flag, key) constraint in SQL_CREATE allows at most one row per pair.
     */
    private static final String TABLE_NAME = "prop";
    private static final String COL_FLAG = "flag";
    private static final String COL_KEY = "k";
    private static final String COL_VALUE = "v";

    // @formatter:off
    private static final String SQL_CREATE = "create table if not exists " + TABLE_NAME + "("
            + COL_FLAG + " varchar(" + 256 + "),"
            + COL_KEY + " varchar(" + 256 + "),"
            + COL_VALUE + " text,"
            + "constraint keyswy unique (" + COL_FLAG + "," + COL_KEY + ")"
            + ")";
    // @formatter:on

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSql(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    private boolean putValue(String flag, String k, String v) {
        try {
            // The values are bound through the column arrays, but flag and key are also spliced
            // into the where text, hence the quote escaping; for k = it's the clause reads
            // k='it''s'.
            return db.update(TABLE_NAME, new String[]{COL_FLAG, COL_KEY, COL_VALUE}, new String[]{flag, k, v},
                    COL_FLAG + "='" + escapeSql(flag) + "' and " + COL_KEY + "='" + escapeSql(k) + "'");
        } catch (ECPDBException e) {
            Logger.d("db putDB", e);
        }
        return false;
    }

    private String queryValue(String flag, String k) {
        String formate = "select " + COL_VALUE + " from " + TABLE_NAME + " where " + COL_FLAG + "=?" + " and " + COL_KEY + "=?";
        try {
            JSONArray arr = db.query(formate, flag, k);
            // No matching row gives null, which callers treat as absent; only the first row is
            // read, since the unique constraint allows at most one.
            if (arr == null || arr.size() == 0) return null;
            return arr.getJSONObject(0).getString(COL_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("db queryDBValue", e);
        }
        return null;
    }

    private boolean hasKey(String flag, String k) {
        String formate = "select " + COL_VALUE + " from " + TABLE_NAME + " where " + COL_FLAG + "=?" + " and " + COL_KEY + "=?";
        try {
            JSONArray arr = db.query(formate, flag, k);
            if (arr == null || arr.size() == 0) return false;
            return arr.size() > 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("db queryDBhasKey", e);
        }
        return false;
    }

    private boolean removeFlag(String flag) {
        // Deletes every key under the flag; the statement runs through query, and any call that
        // does not throw counts as success, even when no rows matched.
        String formate = "delete from  " + TABLE_NAME + " where " + COL_FLAG + "= ? ";
        try {
            db.query(formate, flag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("db remove value", e);
        }
        return false;
    }

    private boolean removeValue(String flag, String k) {
        String formate = "delete from  " + TABLE_NAME + " where " + COL_FLAG + "= ? and " + COL_KEY + "=?";
        try {
            db.query(formate, flag, k);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("db removeDB", e);
        }
        return false;
    }

    @Override
    public boolean remove2(String name) {
        return remove("ecpdata", name);
    }

    @Override
    public void putInt2(String name, int value) {
        putInt("ecpdata", name, value);
    }

    @Override
    public String getStringFrom(String name, String defValue, String type) {
        // The first argument is used as the flag, the second as the key and the third as the
        // fallback, which is returned for a missing row or an empty value.
        String string = queryValue(name, defValue);
        if (TextUtils.isEmpty(string)) {
            string = type;
        }

        return string;
    }

    @Override
    public void putString2(String name, String data) {
        putString("ecpdata", name, data);
    }

    @Override
    public int getInt2(String name, int defValue) {
        // Values are stored as text, so an int written by putInt2 comes back as e.g. "42" and is
        // parsed; non-numeric text yields defValue.
        String value = queryValue("ecpdata", name);
        if (value == null) return defValue;
        // the value may be stored wrapped in a JSON object
        if (value.contains("_sys_sto_key_")) {
            try {
                // fastjson's getIntValue gives 0 when the field is absent, so a wrapped value
                // lacking that field returns 0 rather than defValue.
                JSONObject jsonObject = JSON.parseObject(value);
                return jsonObject.getIntValue("_sys_sto_key_");
            } catch (Exception e) {
                return defValue;
            }
        }

        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defValue;
        }
    }

    @Override
    public String getJavaString(String name, String defValue) {
        // Same lookup as getStringFrom, scoped to the "java_data" flag.
        return getStringFrom(JAVA_FLAG, name, defValue);
    }

    @Override
    public boolean getJavaBoolean(String name, boolean defValue) {
        return getBoolean(JAVA_FLAG, name, defValue);
    }

    @Override
    public boolean clear2() {
        // Removes every row of the "ecpdata" namespace; rows under "java_data" stay.
        return removeFlag("ecpdata");
    }

    @Override
    public void putJavaString(String name, String data) {
        putString(JAVA_FLAG, name, data);
    }

    @Override
    public boolean contains2(String name) {
        return containsKey("ecpdata", name);
    }

    @Override
    public void putBoolean2(String name, boolean value) {
        putBoolean("ecpdata", name, value);
    }

    @Override
    public void putJavaBoolean(String name, boolean value) {
        putBoolean(JAVA_FLAG, name, value);
    }

    @Override
    public String getString2(String name, String defValue) {
        String string = queryValue("ecpdata", name);
        // Unlike getStringFrom, an empty stored string is returned as is here; only a missing row
        // gives defValue.
        if (string == null) return defValue;
        // the value may be stored wrapped in a JSON object
        if (string.contains("_sys_sto_key_")) {
            try {
                JSONObject jsonObject = JSON.parseObject(string);
                // A wrapped value whose field is missing yields null, not the caller's default.
                defValue = jsonObject.getString("_sys_sto_key_");
            } catch (Exception e) {
                return defValue;
            }

        } else {
            defValue = string;
        }
        return defValue;
    }

    private static final String JAVA_FLAG = "java_data";

    public boolean containsKey(String flag, String key) {
        return hasKey(flag, key);
    }

    @Override
    public boolean getBoolean(String name, boolean defValue) {
        return getBoolean("ecpdata", name, defValue);
    }

    public boolean getBoolean(String flag, String name, boolean defValue) {
        String s = queryValue(flag, name);
        // parseBoolean never throws; only "true" in any letter case gives true, and any other
        // non-empty text gives false.
        if (TextUtils.isEmpty(s)) return defValue;
        try {
            return Boolean.parseBoolean(s);
        } catch (Exception e) {
        }
        return defValue;
    }

    public void putInt(String flag, String name, int value) {
        putValue(flag, name, String.valueOf(value));
    }

    public void putString(String flag, String name, String data) {
        // A null string is ignored, so writing null never clears an existing value; remove does
        // that.
        if (data == null) return;
        putValue(flag, name, data);
    }

    public void putBoolean(String flag, String name, boolean value) {
        putValue(flag, name, String.valueOf(value));
    }

    public boolean remove(String flag, String name) {
        return removeValue(flag, name);
    }

    public boolean removeFlagOf(String flag) {
        return removeFlag(flag);
    }
}
