/*
 * Stores and reads records in an Android SQLite database opened through SQLiteOpenHelper, building
 * SQL text from a class's declared fields and their annotations. The constructor opens a writable
 * and a readable connection once, and the later methods share these two fields: rawQuery reads go
 * through readableDb, while execSQL writes and transactions go through writableDb. createTable
 * turns field types and annotations into a create-table statement plus an optional composite
 * index. insert binds non-null field values as ? parameters. queryPage and select convert cursor
 * rows into a fastjson JSONArray with cursorToJson and map them onto the entity class. A
 * transaction needs beginTransaction first, then either commitTransaction to keep the changes or
 * endTransaction alone to roll them back.
 */
package com.symetor.ecpmobile.ecpdb;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import annotation.Cached;
import annotation.IntKey;
import annotation.IntOption;
import annotation.Ignored;
import annotation.Named;
import annotation.Optional;
import annotation.Readonly;
import annotation.Required;
import annotation.Exported;
import annotation.Hidden;
import annotation.StringKey;
import annotation.StringOption;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*************************************************
 基于安卓系统的android.database.sqlite.SQLiteDatabase的实现
 **************************************************/
public class SqliteEcpDb extends SQLiteOpenHelper implements DbAccess {

    /**
     * Target of every execSQL and of all transaction calls; obtained once in the constructor and
     * closed by closeDatabase.
     */
    private SQLiteDatabase writableDb;
    /**
     * Target of every rawQuery; obtained once in the constructor.
     */
    private SQLiteDatabase readableDb;

    /**
     * Passes version 1 and a null cursor factory, and opens both connections immediately, so
     * creating or opening the database file happens here and any failure surfaces from the
     * constructor.
     */
    public SqliteEcpDb(Context context, String name) {
        super(context, name, null, 1, new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase sqLiteDatabase) {

            }
        });
        writableDb = getWritableDatabase();
        readableDb = getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void handleError(ECPDBException e) {

    }

    @Override
    public void open(String dbPath, int flags, String keyPass) throws ECPDBException {

    }

    /**
     * Closes the readable connection before the writable one. Any exception is printed and wrapped
     * with code -1, so a failure on readableDb means writableDb is not reached.
     */
    public void closeDatabase() throws ECPDBException {
        try {
            if (null != readableDb) {
                readableDb.close();
            }
            if (null != writableDb) {
                writableDb.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ECPDBException(-1, "关闭数据库异常:" + e.getMessage());
        }
    }

    @Override
    public void setFlags(int dbFlags, boolean isSelect, boolean falg) throws ECPDBException {

    }

    @Override
    public JSONArray execute(String sql) throws ECPDBException {
        // Lower-casing only feeds the prefix test; the original sql text is what gets executed.
        String lowerSql = sql.trim().toLowerCase(Locale.CHINESE);
        Cursor cursor = null;
        try {
            // Only text starting with "select " including the space runs as a query and returns
            // rows; anything else goes to execSQL and returns null, so results of other
            // row-returning statements are not read.
            if (lowerSql.startsWith("select ")) {
                // The empty argument array means this sql cannot carry ? placeholders; query is
                // the variant that binds values.
                cursor = readableDb.rawQuery(sql, new String[]{});
                return cursorToJson(cursor);
            } else {
                writableDb.execSQL(sql);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ECPDBException(-2, "执行sql异常：" + e.getMessage());
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public EcpHandle prepare(String sql) throws ECPDBException {
        // Always throws with code 0, so this class never hands out an EcpHandle.
        throw new ECPDBException(0, "不支持的方法");
    }

    /**
     * Builds one JSONObject per row keyed by column name, choosing the getter from each cell's
     * stored type rather than the declared column type, so one column can yield different Java
     * types in different rows. Example: a row (id=7, name=NULL, score=1.5) becomes {"id":7L,
     * "name":null, "score":1.5}. Repeated column names, as in a join, overwrite earlier values in
     * the same object. The caller owns and closes the cursor.
     */
    private JSONArray cursorToJson(Cursor cursor) {
        JSONArray jsonArray = new JSONArray();
        // 空结果集直接返回空数组
        if (!cursor.moveToFirst()) {
            return jsonArray;
        }
        int count = cursor.getColumnCount();
        do {
            JSONObject jb = new JSONObject();
            for (int i = 0; i < count; i++) {
                String name = cursor.getColumnName(i);
                int type = cursor.getType(i);
                if (type == Cursor.FIELD_TYPE_NULL) {
                    jb.put(name, null);
                } else if (Cursor.FIELD_TYPE_STRING == type) {
                    jb.put(name, cursor.getString(i));
                } else if (Cursor.FIELD_TYPE_INTEGER == type) {
                    jb.put(name, cursor.getLong(i));
                } else if (Cursor.FIELD_TYPE_FLOAT == type) {
                    jb.put(name, cursor.getDouble(i));
                } else if (Cursor.FIELD_TYPE_BLOB == type) {
                    jb.put(name, cursor.getBlob(i));
                }
            }
            jsonArray.add(jb);
        } while (cursor.moveToNext());
        return jsonArray;
    }

    @Override
    public boolean commitTransaction() throws ECPDBException {
        //设置事务正常结束，以及事务提交
        if (null != writableDb) {
            writableDb.setTransactionSuccessful();
            writableDb.endTransaction();
            return true;
        }
        return false;
    }

    @Override
    public boolean beginTransaction() throws ECPDBException {
        if (null == writableDb) {
            return false;
        }
        //开启事务
        writableDb.beginTransaction();
        return true;
    }

    @Override
    public boolean update(String sqlText, String[] updateValues, String[] whereValues, String bindSql) throws ECPDBException {
        // Always throws with code 0.
        throw new ECPDBException(0, "不支持的方法");
    }

    @Override
    public boolean createTable(Class<?> tableClass) throws ECPDBException {
        StringBuilder sql = new StringBuilder("create table if not exists ");
        String tableName = getTableName(tableClass);
        sql.append(tableName);
        sql.append("(");

        List<String> uniqList = new ArrayList<>();
        List<String> indexList = new ArrayList<>();
        Field[] fields = getPersistentFields(tableClass);
        // Sorts columns by ascending IntKey value, and fields without IntKey count as 1000.
        // Arrays.sort on objects is stable, so ties keep the order from getDeclaredFields, which
        // the JVM does not guarantee.
        Arrays.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field lhs, Field rhs) {
                int lorder = 1000;
                IntKey intKeyAnno = lhs.getAnnotation(IntKey.class);
                if (intKeyAnno != null) {
                    lorder = intKeyAnno.value();
                }
                int rorder = 1000;
                intKeyAnno = rhs.getAnnotation(IntKey.class);
                if (intKeyAnno != null) {
                    rorder = intKeyAnno.value();
                }
                if (lorder > rorder) {
                    return 1;
                } else if (lorder == rorder) {
                    return 0;
                }
                return -1;
            }

            @Override
            public boolean equals(Object object) {
                return false;
            }
        });
        // Collects Optional columns for the table-level primary key clause; the autoincrement
        // branch below removes its column again.
        List<String> primaryList = new ArrayList<>();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            String columName = field.getName();
            Class<?> type = field.getType();
            String type_def = "";
            // Type names such as byte, long and timestamp are written as they stand. SQLite
            // derives affinity from the name, so "long", "byte" and "timestamp" get numeric
            // affinity, "double" gets real and "integer" gets integer. Boolean columns become
            // text, and insert writes them as "true" or "false".
            if (type.equals(Byte.class) || type.equals(byte.class)) {
                type_def = "byte";
            } else if (type.equals(String.class) || type.equals(Character.class)) {
                type_def = "varchar";
            } else if (type.equals(Integer.class) || type.equals(int.class) || type.equals(Short.class) || type.equals(short.class)) {
                type_def = "integer";
            } else if (type.equals(Long.class) || type.equals(long.class)) {
                type_def = "long";
            } else if (type.equals(Float.class) || type.equals(float.class) || type.equals(Double.class) || type.equals(double.class)) {
                type_def = "double";
            } else if (type.equals(Date.class) || type.equals(java.sql.Date.class) || type.equals(Timestamp.class)) {
                type_def = "timestamp";
            } else if (type.equals(Boolean.class) || type.equals(boolean.class)) {
                type_def = "varchar";
            } else {
                // Unsupported field types are skipped; a trailing comma left by a skipped last
                // field is removed after the loop.
                continue;
            }
            // A positive IntOption gives a sized varchar, and a missing or non-positive one gives
            // text. Example: IntOption(20) gives varchar(20), while IntOption(0) gives text.
            if ("varchar".equals(type_def)) {
                IntOption intOption = field.getAnnotation(IntOption.class);
                if (intOption != null) {
                    int size = intOption.value();
                    if (size > 0) {
                        type_def += "(" + size + ")";
                    } else {
                        type_def = "text";
                    }
                } else {
                    type_def = "text";
                }
            }
            // Example: with IntKey(1) Integer id carrying Optional and Hidden, and String name
            // carrying IntOption(20) and Cached, the statement becomes "create table if not exists
            // T(id integer  primary key autoincrement ,name varchar(20)  not null )".
            sql.append(columName).append(" ").append(type_def).append(" ");
            boolean isOpt = false;
            Optional optional = field.getAnnotation(Optional.class);
            if (optional != null) {
                isOpt = true;
                primaryList.add(columName);
            }
            Hidden isUnique = field.getAnnotation(Hidden.class);
            // Only int, Integer, short and Short columns with both Optional and Hidden become an
            // autoincrement primary key. A long column with the same annotations stays in the
            // composite primary key instead, because its type is "long".
            if (isUnique != null && isOpt && type_def.equals("integer") && !type.equals(Timestamp.class)) {
                sql.append(" primary key autoincrement ");
                primaryList.remove(columName);
            }
            boolean hasDefaultValue = false;
            // Exported on a date column lets the database fill the current local time; insert
            // leaves Exported fields out so this default applies.
            if ("timestamp".equals(type_def)) {
                Exported setNow = field.getAnnotation(Exported.class);
                if (setNow != null) {
                    hasDefaultValue = true;
                    sql.append(" default (datetime('now', 'localtime')) ");
                }
            } else {
                // Other columns take a non-empty StringOption value as a quoted literal default.
                // Example: StringOption("0") adds default '0'; an empty value adds nothing.
                StringOption defOption = field.getAnnotation(StringOption.class);
                if (defOption != null) {
                    if (!TextUtils.isEmpty(defOption.value())) {
                        hasDefaultValue = true;
                        sql.append(" default '").append(defOption.value()).append("' ");
                    }
                }
            }

            Cached notnil = field.getAnnotation(Cached.class);
            // Not null is added only when no default was written, so Cached together with a
            // default yields just the default.
            if (!hasDefaultValue && notnil != null) {
                sql.append(" not null ");
            }

            // All Ignored columns share a single composite unique clause. Example: Ignored on code
            // and day gives ",unique (code,day)" and not two separate constraints.
            Ignored ignored = field.getAnnotation(Ignored.class);
            if (ignored != null) {
                uniqList.add(columName);
            }
            Readonly isIndex = field.getAnnotation(Readonly.class);
            if (isIndex != null)
                indexList.add(columName);

            // A value that already starts with "check" is appended unchanged, and any other value
            // is wrapped. Example: "age>0" becomes " check(age>0) ".
            StringKey checkAnno = field.getAnnotation(StringKey.class);
            if (null != checkAnno) {
                String _other = checkAnno.value();
                if (!TextUtils.isEmpty(_other)) {
                    if (_other.startsWith("check")) {
                        sql.append(" ").append(_other).append(" ");
                    } else {
                        sql.append(" check(").append(_other).append(") ");
                    }
                }
            }

            // A comma follows each column except the one in the last array position.
            if (i < fields.length - 1) {
                sql.append(",");
            }
        }
        if (sql.charAt(sql.length() - 1) == ',') {
            sql.setLength(sql.length() - 1);
        }

        int uniqSize = uniqList.size();
        if (uniqSize > 0) {
            sql.append(",unique (");
            for (int i = 0; i < uniqSize; i++) {
                sql.append(uniqList.get(i));
                if (i == uniqSize - 1) {
                    //last
                    sql.append(")");
                } else {
                    sql.append(",");
                }
            }
        }
        // Example: Optional on the columns code and day, neither of them autoincrement, gives
        // ",primary key (code,day)" in sorted field order.
        int primarySize = primaryList.size();
        if (primarySize > 0) {
            sql.append(",primary key (");
            for (int i = 0; i < primarySize; i++) {
                sql.append(primaryList.get(i));
                if (i == primarySize - 1) {
                    //last
                    sql.append(")");
                } else {
                    sql.append(",");
                }
            }
        }
        sql.append(")");

        //创建表
        if (null != writableDb) {
            writableDb.execSQL(sql.toString());
        }

        int indexSize = indexList.size();
        if (indexSize > 0) {
            // Every Readonly column goes into one composite index named table + "_I". Like the
            // table, the index is created with "if not exists", so calling createTable twice works.
            StringBuilder indexSql = new StringBuilder("CREATE INDEX IF NOT EXISTS " + tableName + "_I ON " + tableName + "(");
            // Example: Readonly on name and day of table T gives "CREATE INDEX IF NOT EXISTS T_I
            // ON T(name,day)".
            for (int i = 0; i < indexSize; i++) {
                indexSql.append(indexList.get(i));
                if (i == indexSize - 1)
                    indexSql.append(")");
                else
                    indexSql.append(",");
            }
            if (null != writableDb) {
                writableDb.execSQL(indexSql.toString());
            }
        }

        return true;
    }

    /**
     * Keeps only fields declared by the class itself, since getDeclaredFields excludes inherited
     * ones, and drops serialVersionUID and Required fields. Other static fields stay in.
     * createTable and insert both use this, so inserted column names come from the same set as the
     * created columns.
     */
    private Field[] getPersistentFields(Class<?> persistentClass) {
        Field[] allFields = persistentClass.getDeclaredFields();
        List<Field> persistentFields = new ArrayList<>();
        for (Field field : allFields) {
            if (!"serialVersionUID".equals(field.getName()) && (!field.isAnnotationPresent(Required.class) //不存库的字段
            )) {
                persistentFields.add(field);
            }
        }
        return persistentFields.toArray(new Field[0]);
    }

    @Override
    public <T> boolean deleteWithArg(Class<T> cls, String wherepart, String args) throws ECPDBException {
        return deleteWhere(cls, wherepart, new String[]{args});
    }

    @Override
    public <T> boolean insert(T entity) throws ECPDBException {
        if (entity == null) {
            return false;
        }
        try {
            Class<?> cls = entity.getClass();
            List<Object> values = new ArrayList<>();
            StringBuilder sql = new StringBuilder("insert into ");
            sql.append(getTableName(cls));
            sql.append("(");
            List<String> fieldList = new ArrayList<>();
            Field[] fields = getPersistentFields(cls);
            // This pattern matches the text that datetime('now','localtime') produces, so dates
            // written here and database defaults compare consistently as text.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            for (Field field : fields) {
                if (field.isAnnotationPresent(Hidden.class) || field.isAnnotationPresent(Exported.class)) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(entity);
                // Null fields are left out of the column list, so the column default or NULL
                // applies and the column list varies from entity to entity.
                if (value == null) {
                    continue;
                }
                fieldList.add(field.getName());
                if (value instanceof Boolean) {
                    values.add(value.toString());
                } else if (value instanceof Byte) {
                    values.add(value);
                } else if (value instanceof Short) {
                    values.add(value);
                } else if (value instanceof Integer) {
                    values.add(value);
                } else if (value instanceof Double) {
                    values.add(value);
                } else if (value instanceof Float) {
                    // Float is widened to double, which matches the double column type that
                    // createTable gives floats.
                    values.add(((Float) value).doubleValue());
                } else if (value instanceof Long) {
                    values.add(value);
                } else if (value instanceof String) {
                    values.add(value);
                } else if (value instanceof Date) {
                    values.add(dateFormat.format((Date) value));
                } else if (value instanceof Timestamp) {
                    values.add(dateFormat.format((Timestamp) value));
                } else {
                    // Other types, such as Character, are stored as their toString text, which
                    // matches the varchar or text column used for Character.
                    values.add(value.toString());
                }
            }
            // fieldList and values grow together in the loop above, so the i-th ? binds the value
            // of the i-th column.
            for (int i = 0; i < fieldList.size(); i++) {
                sql.append(fieldList.get(i));
                if (i < fieldList.size() - 1) {
                    sql.append(",");
                }
            }
            sql.append(")values(");
            for (int i = 0; i < values.size(); i++) {
                sql.append("?");
                if (i < values.size() - 1) {
                    sql.append(",");
                }
            }
            sql.append(")");
            if (null != writableDb) {
                writableDb.execSQL(sql.toString(), values.toArray());
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ECPDBException(-5, "插入数据失败:" + e.getMessage());
        }
    }

    /**
     * Uses a non-empty Named value and otherwise the simple class name. Example: Named("") on
     * class Order gives "Order". The name goes unquoted into every statement built here.
     */
    public String getTableName(Class<?> tableClass) {
        Named namedAnno = tableClass.getAnnotation(Named.class);
        if (namedAnno == null) {
            return tableClass.getSimpleName();
        } else {
            String name = namedAnno.value();
            return TextUtils.isEmpty(name) ? tableClass.getSimpleName() : name;
        }
    }

    /**
     * The "where" prefix test is case-sensitive, so wherepart should be a bare condition or start
     * with lower-case "where". When wherepart is empty, whereValues are ignored and every row is
     * deleted. Any failure, including a null writableDb, is wrapped with code -8.
     */
    public <T> boolean deleteWhere(Class<T> cls, String wherepart, String[] whereValues) throws ECPDBException {
        try {
            StringBuilder sql = new StringBuilder("delete from ");
            sql.append(getTableName(cls));
            List<String> args = new ArrayList<>();
            if (!TextUtils.isEmpty(wherepart)) {
                wherepart = wherepart.trim();
                if (!wherepart.startsWith("where")) {
                    sql.append(" where ");
                }
                sql.append(wherepart);
                if (whereValues != null && whereValues.length > 0) {
                    args.addAll(Arrays.asList(whereValues));
                }

            }
            writableDb.execSQL(sql.toString(), args.toArray());
            return true;
        } catch (Exception e) {
            throw new ECPDBException(-8, "删除数据失败:" + e.getMessage());
        }
    }

    @Override
    public <T> List<T> select(Class<T> cls, String wherepart, String[] whereValues) throws ECPDBException {
        return queryPage(cls, wherepart, whereValues, null, null);
    }

    /***
     * 分页查询（sqlite专用的查询方式）
     * @param cls
     * @param wherepart  查询条件，例如name=? and age=?
     * @param whereValues
     * @param pageIndex   当前页码，从0开始
     * @param pageSize    每页条数
     * @param <T>
     * @return
     * @throws ECPDBException
     */
    public <T> List<T> queryPage(Class<T> cls, String wherepart, String[] whereValues, Integer pageIndex, Integer pageSize)
            throws ECPDBException {
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder("select * from ");
            sql.append(getTableName(cls));
            List<String> args = new ArrayList<>();
            if (!TextUtils.isEmpty(wherepart)) {
                wherepart = wherepart.trim();
                if (!wherepart.startsWith("where")) {
                    sql.append(" where ");
                }
                sql.append(wherepart);
                if (whereValues != null && whereValues.length > 0) {
                    args.addAll(Arrays.asList(whereValues));
                }
            }
            // The offset is pageIndex*pageSize, computed in int arithmetic. Example: pageIndex 2
            // and pageSize 20 give " limit 40,20", which is rows 41 to 60. A null pageIndex means
            // offset 0, and a null pageSize turns off paging even when pageIndex is set.
            if (pageSize != null) {
                //分页查询
                int _pageIndex = 0;
                if (pageIndex != null) {
                    _pageIndex = pageIndex * pageSize;
                }
                sql.append(" limit ").append(_pageIndex).append(",").append(pageSize);
            }
            // Returns null rather than an empty list when readableDb is unset; an empty result
            // gives an empty list.
            if (null != readableDb) {
                cursor = readableDb.rawQuery(sql.toString(), args.toArray(new String[]{}));
            } else {
                return null;
            }
            // Rows go through cursorToJson, then fastjson text, then parseArray into cls, so
            // column names must match the class's property names for values to land.
            return JSON.parseArray(cursorToJson(cursor).toString(), cls);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ECPDBException(-7, "查询数据失败:" + e.getMessage());
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public JSONArray query(String sqlText, String... whereValues) throws ECPDBException {
        String lowerSql = sqlText.trim().toLowerCase(Locale.CHINESE);
        Cursor cursor = null;
        try {
            if (lowerSql.startsWith("select ")) {
                cursor = readableDb.rawQuery(sqlText, whereValues);
                return cursorToJson(cursor);
            } else {
                writableDb.execSQL(sqlText, whereValues);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ECPDBException(-2, "执行sql异常：" + e.getMessage());
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public boolean endTransaction() throws ECPDBException {
        //结束事务
        if (null != writableDb) {
            writableDb.endTransaction();
            return true;
        } else {
            return false;
        }
    }
}
