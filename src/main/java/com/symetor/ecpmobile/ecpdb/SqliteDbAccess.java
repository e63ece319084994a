/*
 * Implements DbAccess on a native SQLite binding reached through a long connection handle, and
 * maps plain Java classes to tables by reflection over their fields and annotations. open or
 * openWithContext stores the open parameters and gets the handle. Every later call passes the
 * handle to a native method, with the SQL built here and the parameters sent as a JSON array
 * string. Results come back as JSON text and are parsed into a JSONArray or a typed list. A
 * DbException from a native call goes first to handleError, which may close and reopen the
 * database, and is then rethrown.
 */
package com.symetor.ecpmobile.ecpdb;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.velnotra.ecpmobile.db.DbException;
import com.velnotra.ecpmobile.db.SqliteNative;

import annotation.Cached;
import annotation.Exported;
import annotation.Hidden;
import annotation.IntKey;
import annotation.IntOption;
import annotation.Ignored;
import annotation.Named;
import annotation.Optional;
import annotation.Readonly;
import annotation.Required;
import annotation.StringKey;
import annotation.StringOption;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SqliteDbAccess implements DbAccess {

    /**
     * Native connection handle. A value of 0 means not open; close and recover reset it to 0.
     */
    private long handle = 0;

    /**
     * Path from the last open; recover reuses it to delete or reopen the file.
     */
    private String dbPath;

    /**
     * Key from open. recover reopens through openWithContext only when this is null and flags is
     * nonzero.
     */
    private String key = null;

    /**
     * Set only by openWithContext; setFlags sends its flags to the native side without storing
     * them here.
     */
    private int flags = 0;

    /**
     * Version from the last open call, which recover passes again when it reopens.
     */
    private int version;

    /**
     * Set only by openWithContext, and reused by recover.
     */
    private Context context;

    @Override
    public <T> boolean insert(T data) throws ECPDBException {
        // Null data inserts nothing and returns false.
        if(data == null){
            return false;
        }
        try {
            Class<?>  obcls = data.getClass();
            JSONArray array = new JSONArray();
            StringBuilder builder = new StringBuilder("insert into ");
            String tbname = this.getTableName(obcls);
            builder.append(tbname);
            builder.append("(");
            ArrayList<String> allColumns = new ArrayList<String>();
            //所有字段
            Field fields[] = getColumnFields(obcls);
            // Date and Timestamp values are stored as text in this 24-hour pattern.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            //所有值
            for (Field field: fields) {
                if(!field.isAnnotationPresent(Hidden.class)
                    && !field.isAnnotationPresent(Exported.class)){
                    field.setAccessible(true);
                    Object value = field.get(data);
                    if(value != null){
                        allColumns.add(field.getName());
                        // Booleans are bound as the text "true" or "false", matching the text
                        // column that createTable gives boolean fields. Float is widened to
                        // double. Other numbers and strings are bound as they are, and any other
                        // type is bound through toString.
                        if(value instanceof Boolean){
                            array.add(value.toString());
                        }else  if(value instanceof Byte){
                            array.add(value);
                        }else  if(value instanceof Short){
                            array.add(value);
                        }else if(value instanceof Integer){
                            array.add(value);
                        }else if(value instanceof Double){
                            array.add(value);
                        }else if(value instanceof Float){
                            array.add(((Float) value).doubleValue());
                        }else if(value instanceof Long){
                            array.add(value);
                        }else if(value instanceof java.lang.String){
                            array.add(value);
                        }else if(value instanceof java.util.Date){
                            array.add(dateFormat.format((Date) value));
                        }else if(value instanceof Timestamp){
                            array.add(dateFormat.format((Timestamp) value));
                        }else {
                            array.add(value.toString());
                        }
                    }
                }
            }
            // Columns and values are appended together, so the column list and the "?" list always
            // have the same length. For example, a=1, b=null, c="x" gives "insert into
            // T(a,c)values(?,?)" with [1,"x"].
            for (int i = 0; i < allColumns.size(); i++) {
                builder.append(allColumns.get(i));
                if(i < allColumns.size() - 1){
                    builder.append(",");
                }
            }
            builder.append(")values(");
            for (int i = 0; i < array.size(); i++) {
                builder.append("?");
                if(i<array.size() - 1){
                    builder.append(",");
                }
            }
            builder.append(")");
            // The result string from the native call is ignored; reaching this line counts as
            // success.
            SqliteNative.o(this.handle, builder.toString(), array.toJSONString());
            return true;
        }catch (DbException dbe){
            handleError(dbe);
            throw dbe;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean endTransaction() throws ECPDBException{
        try {
            return SqliteNative.l(this.handle);
        }catch (DbException dbe){
            handleError(dbe);
            throw dbe;
        }
    }

    @Override
    public JSONArray query(String sql, String... arg) throws ECPDBException {
        try {
            JSONArray array = new JSONArray();
            // arg must not be null. With no varargs it is empty, and the parameters are sent as
            // "[]".
            array.addAll(Arrays.asList(arg));
            String json =  SqliteNative.o(this.handle, sql, array.toJSONString());
            // An empty result returns null, not an empty array.
            if(TextUtils.isEmpty(json)){
                return null;
            }
            return JSON.parseArray(json);
        }catch (DbException dbe){
            handleError(dbe);
            throw dbe;
        }
    }

    @Override
    public <T> boolean deleteWithArg(Class<T> type, String where, String selectionArg) throws ECPDBException {
        // The single argument is wrapped in an array, so a null selectionArg is sent as one null
        // parameter.
        return this.delete2(type, where, new String[]{selectionArg});
    }

    @Override
    public void open(String filename, int version, String key) throws ECPDBException {
        this.dbPath = filename;
        this.key = key;
        this.version = version;
        // The fields are set before the native call, so recover can later retry with the same
        // values.
        this.handle = SqliteNative.c(filename, version, key);
        // A zero handle means the open failed; this exception has code -1 and does not pass
        // through handleError.
        if(this.handle == 0){
            throw new ECPDBException(-1, "open db file error:" + filename);
        }
    }

    @Override
    public void setFlags(int flags, boolean isExit, boolean fg1) throws ECPDBException {
        try {
            SqliteNative.e1(this.handle, flags, isExit, false);
        }catch (DbException dbe){
            handleError(dbe);
            throw dbe;
        }
    }

    @Override
    public boolean commitTransaction() throws ECPDBException {
        try {
            return SqliteNative.m(this.handle);
        }catch (DbException dbe){
            handleError(dbe);
            throw dbe;
        }
    }

    @Override
    public boolean createTable(Class<?> cls) throws ECPDBException {
        try {
            StringBuilder sBuilder = new StringBuilder("create table if not exists ");
            String tbname = getTableName(cls);
            sBuilder.append(tbname);
            sBuilder.append("(");
            List<String> ignoredList = new ArrayList<>();
            List<String> indexList = new ArrayList<>();
            Field[] fields = getColumnFields(cls);
            // 按着 IntKey 注解的值排序
            Arrays.sort(fields, new Comparator<Field>() {
                @Override
                public int compare(Field o1, Field o2) {
                    IntKey intKey = o1.getAnnotation(IntKey.class);
                    int o1Value = 1000;
                    if(intKey != null){
                        o1Value = intKey.value();
                    }
                    intKey = o2.getAnnotation(IntKey.class);
                    int o2Value = 1000;
                    if(intKey != null){
                        o2Value = intKey.value();
                    }
                    if(o1Value > o2Value){
                        return 1;
                    }else if(o1Value == o2Value){
                        return 0;
                    }
                    return -1;
                }

                @Override
                public boolean equals(Object obj) {
                    return false;
                }
            });
            List<String> primaryKeys = new ArrayList<>();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                String name = field.getName();
                Class<?> ftype = field.getType();
                String dbtype = "";
                // Character, String and boolean fields start as varchar and are narrowed below;
                // types not listed here produce no column.
                if (ftype.equals(Byte.class) || ftype.equals(byte.class)) {
                    dbtype = "byte";
                } else if (ftype.equals(Character.class) || ftype.equals(String.class)) {
                    dbtype = "varchar";
                } else if (ftype.equals(Integer.class) || ftype.equals(int.class) ||
                        ftype.equals(Short.class) || ftype.equals(short.class)) {
                    dbtype = "integer";
                } else if (ftype.equals(Long.class) || ftype.equals(long.class)) {
                    dbtype = "long";
                } else if (ftype.equals(Float.class) || ftype.equals(float.class) ||
                        ftype.equals(Double.class) || ftype.equals(double.class)) {
                    dbtype = "double";
                } else if(ftype.equals(Date.class) || ftype.equals(java.sql.Date.class) ||
                    ftype.equals(Timestamp.class)){
                    dbtype = "timestamp";
                } else if(ftype.equals(Boolean.class) || ftype.equals(boolean.class)) {
                    dbtype = "varchar";
                }else{
                    // Fields of any other type are skipped entirely; a trailing comma left by a
                    // skipped last field is removed after the loop.
                    continue;
                }
                // A positive @IntOption value gives varchar(n); for example, 64 gives varchar(64).
                // A missing annotation or a value of 0 or less gives text.
                if("varchar".equals(dbtype)) {
                    //配置值
                    IntOption intOption = field.getAnnotation(IntOption.class);
                    if (intOption != null) {
                        int size = intOption.value();
                        if (size > 0) {
                            dbtype += "(" + size + ")";
                        } else {
                            dbtype = "text";
                        }
                    }else{
                        dbtype = "text";
                    }
                }
                sBuilder.append(name);
                sBuilder.append(" ");
                sBuilder.append(dbtype);
                sBuilder.append(" ");
                // @Optional fields are collected for the table-level primary key clause.
                Optional optional = field.getAnnotation(Optional.class);
                boolean hasPrimaryKey = false;
                if (optional != null) {
                    primaryKeys.add(name);
                    hasPrimaryKey = true;
                }
                Hidden hidden = field.getAnnotation(Hidden.class);
                if (hidden != null) {
                    // An integer field that is both @Optional and @Hidden becomes an inline
                    // autoincrement primary key. It is removed from the table-level list because a
                    // SQLite table can define only one primary key.
                    if (hasPrimaryKey && dbtype.equals("integer") && !ftype.equals(Timestamp.class)) {
                        sBuilder.append(" primary key autoincrement ");
                        primaryKeys.remove(name);
                    }
                }
                //default
                boolean bSet = false;
                // A timestamp field with @Exported defaults to the current local time, and insert
                // leaves such fields out so that they take this default. Other types use a
                // non-empty @StringOption value as a quoted literal default.
                if ("timestamp".equals(dbtype)) {
                    Exported exported = field.getAnnotation(Exported.class);
                    if (exported != null) {
                        sBuilder.append(" default (datetime('now', 'localtime')) ");
                        bSet = true;
                    }
                } else {
                    StringOption defaultStr = field.getAnnotation(StringOption.class);
                    if (defaultStr != null && !TextUtils.isEmpty(defaultStr.value())) {
                        sBuilder.append(" default '");
                        sBuilder.append(defaultStr.value());
                        sBuilder.append("' ");
                        bSet = true;
                    }
                }
                // @Cached adds not null only when no default was written.
                if (!bSet) {
                    //not null
                    Cached cached = field.getAnnotation(Cached.class);
                    if (cached != null) {
                        sBuilder.append(" not null ");
                    }
                }
                //unique
                Ignored ignored = field.getAnnotation(Ignored.class);
                // All @Ignored columns go into one combined unique constraint, not one constraint
                // per column.
                if (ignored != null) {
                    ignoredList.add(name);
                }
                //index
                Readonly readonly = field.getAnnotation(Readonly.class);
                // @Readonly columns go into one composite index that is created after the table.
                if (readonly != null) {
                    indexList.add(name);
                }
                //check
                StringKey stringKey = field.getAnnotation(StringKey.class);
                if (stringKey != null) {
                    String check = stringKey.value();
                    if (!TextUtils.isEmpty(check)) {
                        // A value that already begins with "check" is used as written; any other
                        // value is wrapped, so "age>0" becomes check(age>0).
                        if (check.startsWith("check")) {
                            sBuilder.append(" ");
                            sBuilder.append(check);
                            sBuilder.append(" ");
                        } else {
                            sBuilder.append(" check(");
                            sBuilder.append(check);
                            sBuilder.append(") ");
                        }
                    }
                }
                if (i < fields.length - 1) {
                    sBuilder.append(",");
                }
            }
            if (sBuilder.charAt(sBuilder.length() - 1) == ',') {
                sBuilder.setLength(sBuilder.length() - 1);
            }
            //设置unique
            int count = ignoredList.size();
            // For example, unique columns a and b give ",unique (a,b)".
            if (count > 0) {
                sBuilder.append(",");
                sBuilder.append("unique (");
                for (int i = 0; i < count; i++) {
                    String name = ignoredList.get(i);
                    sBuilder.append(name);
                    if (i == count - 1) {
                        sBuilder.append(")");
                    } else {
                        sBuilder.append(",");
                    }
                }
            }
            //设置primary key
            count = primaryKeys.size();
            // For example, two @Optional columns id and ver give ",primary key (id,ver)", which
            // makes a composite key.
            if (count > 0) {
                sBuilder.append(",");
                sBuilder.append("primary key (");
                for (int i = 0; i < count; i++) {
                    String name = primaryKeys.get(i);
                    sBuilder.append(name);
                    if (i == count - 1) {
                        sBuilder.append(")");
                    } else {
                        sBuilder.append(",");
                    }
                }
            }
            sBuilder.append(")");

            // The index below is attempted only after the create statement returns without error.
            SqliteNative.o(this.handle, sBuilder.toString(), "[]");

            count = indexList.size();
            if (count > 0) {
                // The index is named after the table with the suffix _I. Because of "if not
                // exists", a later change to the @Readonly fields does not change an index that
                // already exists.
                sBuilder = new StringBuilder("CREATE INDEX if not exists " + tbname + "_I ON " + tbname + "(");
                for (int i = 0; i < count; i++) {
                    String name = indexList.get(i);
                    sBuilder.append(name);
                    if (i == count - 1) {
                        sBuilder.append(")");
                    } else {
                        sBuilder.append(",");
                    }
                }
                SqliteNative.o(this.handle, sBuilder.toString(), "[]");
            }
        }catch (DbException dbe){
            handleError(dbe);
            throw dbe;
        }
        // Returns true whenever no native error was thrown.
        return true;
    }

    @Override
    public boolean beginTransaction() throws ECPDBException {
        try {
            return SqliteNative.i(this.handle);
        }catch (DbException dbe){
            handleError(dbe);
            throw dbe;
        }
    }

    @Override
    public synchronized void handleError(ECPDBException e) {
        int code = e.getCode();
        Log.e("sqlerror","code=" + code + ",msg=" + e.getMsg());
        // Code 2 always deletes the file and reopens. Codes 21 and 26 delete the file only when
        // the message matches exactly, and otherwise just reopen. Code 1 returns without action
        // when the message starts with "no ". Code 19 is ignored. Every other code, including -1
        // and 0, closes and reopens without deleting.
        switch (code){
            case 2:
                recover(true);
                break;
            case 21:
                recover("bad parameter or other API misuse".equals(e.getMsg()));
                break;
            case 26:
                recover("file is not a database".equals(e.getMsg()));
                break;
            case 1:
                if(e.getMsg().startsWith("no ")){
                    return;
                }
                recover(false);
                break;
            case 19:
                break;
            default:
                recover(false);
        }
    }

    @Override
    public boolean update(String table, String[] fields, String[] values, String where) throws ECPDBException {
        try{
            // Returns false without touching the database when table, fields, values or where is
            // empty, or when the two arrays differ in length, so an update without a condition is
            // never sent.
            if(TextUtils.isEmpty(table)){
                return false;
            }
            if(fields == null || fields.length == 0){
                return false;
            }
            if(values == null || values.length == 0){
                return false;
            }
            if(fields.length != values.length){
                return false;
            }
            if(TextUtils.isEmpty(where)){
                return false;
            }
            where = where.trim();
            // Only a lower-case "where " prefix is stripped before the native call. For example, "
            // where id=3 " becomes "id=3".
            if(where.startsWith("where ")){
                where = where.substring("where ".length());
            }
            return SqliteNative.p(this.handle, table, fields, values, where);
        }catch (DbException dbe){
            this.handleError(dbe);
            throw dbe;
        }
    }

    @Override
    public <T> List<T> select(Class<T> cls, String where, String[] args) throws ECPDBException {
        // Unpaged queryPage; args bind to the "?" placeholders in where.
        return this.queryPage(cls, where, args, null, null);
    }

    @Override
    public  void close() throws ECPDBException  {
        try {
            SqliteNative.d(this.handle);
        }catch (DbException dbe){
            handleError(dbe);
            throw dbe;
        }finally {
            // Runs after handleError too, so the handle is 0 once close returns or throws.
            this.handle = 0;
        }
    }

    @Override
    public JSONArray execute(String sql) throws ECPDBException {
        try {
            // Same as query but with no parameters; an empty result also returns null.
            String json =  SqliteNative.o(this.handle, sql, "[]");
            if(TextUtils.isEmpty(json)){
                return null;
            }
            return JSON.parseArray(json);
        }catch (DbException dbe){
            handleError(dbe);
            throw dbe;
        }
    }

    @Override
    public EcpHandle prepare(String sql) throws ECPDBException {
        try {
            // The local handle is the statement handle. The returned object receives it together
            // with the connection handle and this instance.
            long handle = SqliteNative.ae(this.handle, sql);
            return new EcpHandleImpl(this.handle, handle, this);
        }catch (DbException dbe){
            handleError(dbe);
            throw dbe;
        }
    }

    /**
     * Closes the current handle and ignores any error, optionally deletes the file, waits, then
     * reopens with the stored parameters. A reopen failure is only printed, which leaves handle at
     * 0. It calls this class's own open, so a wrapping DbErrorHandlingProxy does not run its table
     * check again.
     */
    private void recover(boolean deleteDb){
        try {
            SqliteNative.d(this.handle);
        }catch (Throwable t){
            t.printStackTrace();
        }
        this.handle = 0;
        try {
            if(deleteDb){
                File dbFile = new File(this.dbPath);
                if(dbFile.exists()){
                    dbFile.delete();
                }
            }
            // If the sleep is interrupted, the catch below runs and the reopen is skipped.
            Thread.sleep(200);
            if(this.key == null && this.flags != 0){
                this.openWithContext(this.context, this.dbPath, this.version, this.flags);
            }else{
                this.open(this.dbPath, this.version, this.key);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public <T> boolean delete2(Class<T> type, String where, String[] args) throws ECPDBException{
        try {
            StringBuilder builder = new StringBuilder("delete from ");
            String tablename = getTableName(type);
            builder.append(tablename);
            JSONArray array = new JSONArray();
            // With an empty where, args are ignored and every row in the table is deleted.
            if(!TextUtils.isEmpty(where)){
                where = where.trim();
                // Only a lower-case "where" prefix is recognised; otherwise the keyword is added,
                // so "id=?" becomes " where id=?".
                if(!where.startsWith("where")){
                    builder.append(" where ");
                }
                builder.append(where);
                if(args != null && args.length > 0){
                    List<String> list = Arrays.asList(args);
                    array.addAll(list);
                }
            }
            SqliteNative.o(this.handle, builder.toString(), array.toJSONString());
            return true;
        }catch (DbException dbe){
            handleError(dbe);
            throw dbe;
        }
    }

    /**
     * relate to column fields without annotation Required
     */
    private Field[] getColumnFields(Class<?> cls){
        // Only fields declared on the class itself are read, so inherited fields never become
        // columns.
        Field[] fields = cls.getDeclaredFields();
        List<Field> result = new ArrayList<>();
        for(Field field:fields){
            String name = field.getName();
            if("serialVersionUID".equals(name)){
                continue;
            }
            if(field.isAnnotationPresent(Required.class)){
                continue;
            }
            result.add(field);
        }
        return result.toArray(new Field[]{});
    }

    public String getTableName(Class<?> cls) {
        // An unannotated class, or an empty @Named value, uses the class's simple name; for
        // example, class Order maps to table Order.
        Named named = cls.getAnnotation(Named.class);
        if (named == null) {
            return  cls.getSimpleName();
        }
        String tbName = named.value();
        if (TextUtils.isEmpty(tbName)) {
            return  cls.getSimpleName();
        }
        return tbName;
    }

    public void openWithContext(Context context, String dbPath, int version, int flags) throws ECPDBException {
        // Unlike open, this leaves key unchanged and stores context and flags, which recover uses
        // to pick this method for reopening.
        this.context = context;
        this.dbPath = dbPath;
        this.flags = flags;
        this.version = version;
        this.handle = SqliteNative.af(context, dbPath, version, flags);
        if(this.handle == 0){
            throw new ECPDBException(-1, "open db file error");
        }
    }

    public <T> List<T> queryPage(Class<T> type, String where, String[] args, Integer pageIndex, Integer pageSize) throws ECPDBException{
        try {
            StringBuilder builder = new StringBuilder("select * from ");
            String tablename = getTableName(type);
            builder.append(tablename);
            JSONArray array = new JSONArray();
            if(!TextUtils.isEmpty(where)){
                where = where.trim();
                if(!where.startsWith("where")){
                    builder.append(" where ");
                }
                builder.append(where);
                if(args != null && args.length > 0){
                    List<String> list = Arrays.asList(args);
                    array.addAll(list);
                }
            }
            // Paging applies only when pageSize is given. The offset is pageIndex times pageSize,
            // and a missing pageIndex means 0; for example, 2 and 20 give " limit 40,20".
            // pageIndex alone is ignored.
            if(pageSize != null){
                int index = 0;
                if(pageIndex != null){
                    index = pageIndex * pageSize;
                }
                builder.append(" limit ");
                builder.append(index);
                builder.append(",");
                builder.append(pageSize);
            }
            String json = SqliteNative.o(this.handle, builder.toString(), array.toJSONString());
            // fastjson maps each JSON row to an instance of type.
            return JSON.parseArray(json, type);
        }catch (DbException dbe){
            handleError(dbe);
            throw dbe;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
