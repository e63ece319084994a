// Stand-in for the native library libecpsqlite behind SqliteNative, which is not served: the same calls,
// done on Android's own SQLite (android.database.sqlite). Handles are keys into the maps below; the
// password is not applied (Android's SQLite does not encrypt). The first-commit JNI file stays in the tree.
package com.velnotra.ecpmobile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqliteNative {
	private static final AtomicLong NEXT = new AtomicLong(1);
	private static final Map<Long, SQLiteDatabase> DBS = new ConcurrentHashMap<>();
	private static final Map<Long, SQLiteStatement> STATEMENTS = new ConcurrentHashMap<>();
	private static final Pattern CODE = Pattern.compile("\\(code (\\d+)");

	/** Android's error text "msg (code n ...): ..." becomes DbException(n & 0xff, msg): SQLite's primary code, which SqliteDbAccess.handleError reads. */
	private static DbException error(Exception e) {
		String text = String.valueOf(e.getMessage());
		Matcher m = CODE.matcher(text);
		int code = m.find() ? Integer.parseInt(m.group(1)) & 0xff : -1;
		int cut = text.indexOf(" (code ");
		return new DbException(code, cut > 0 ? text.substring(0, cut) : text);
	}

	private static SQLiteDatabase db(long sqlite) throws DbException {
		SQLiteDatabase db = DBS.get(sqlite);
		if (db == null) throw new DbException(21, "bad parameter or other API misuse");
		return db;
	}

	private static SQLiteStatement statement(long stmtCtx) throws DbException {
		SQLiteStatement st = STATEMENTS.get(stmtCtx);
		if (st == null) throw new DbException(21, "bad parameter or other API misuse");
		return st;
	}

	public static long af(Context ctx, String dbName, int isEncrypted, int mash) throws DbException {
		return c(ctx.getDatabasePath(dbName).getAbsolutePath(), isEncrypted, null);
	}

	public static long c(String filePath, int isEncrypted, String pswd) throws DbException {
		try {
			long handle = NEXT.getAndIncrement();
			DBS.put(handle, SQLiteDatabase.openOrCreateDatabase(filePath, null));
			return handle;
		} catch (Exception e) {
			throw error(e);
		}
	}

	public static void d(long sqlite) throws DbException {
		SQLiteDatabase db = DBS.remove(sqlite);
		if (db != null) db.close();
	}

	/** Option flags of the native layer; Android's SQLite has no counterpart, so only the handle is checked. */
	public static void e1(long sqlite, int optFlag, boolean flag, boolean rolling) throws DbException {
		db(sqlite);
	}

	/** Begins a transaction. */
	public static boolean i(long sqlite) throws DbException {
		db(sqlite).beginTransaction();
		return true;
	}

	/** Commits the open transaction. */
	public static boolean m(long sqlite) throws DbException {
		SQLiteDatabase db = db(sqlite);
		db.setTransactionSuccessful();
		db.endTransaction();
		return true;
	}

	/** Ends the open transaction; without a commit before, it rolls back. */
	public static boolean l(long sqlite) throws DbException {
		SQLiteDatabase db = db(sqlite);
		if (!db.inTransaction()) return false;
		db.endTransaction();
		return true;
	}

	/** Updates the rows matching where; when none matches, inserts the values as a new row. */
	public static boolean p(long sqlite, String table, String[] fields, String[] values, String where) throws DbException {
		SQLiteDatabase db = db(sqlite);
		try {
			StringBuilder set = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			for (int k = 0; k < fields.length; k++) {
				set.append(k == 0 ? "" : ",").append(fields[k]).append("=?");
				marks.append(k == 0 ? "?" : ",?");
			}
			SQLiteStatement update = db.compileStatement("update " + table + " set " + set + " where " + where);
			update.bindAllArgsAsStrings(values);
			if (update.executeUpdateDelete() == 0) {
				SQLiteStatement insert = db.compileStatement("insert into " + table + "(" + TextUtils.join(",", fields) + ")values(" + marks + ")");
				insert.bindAllArgsAsStrings(values);
				insert.executeInsert();
			}
			return true;
		} catch (Exception e) {
			throw error(e);
		}
	}

	/** Runs sql with the JSON array of arguments; rows come back as a JSON array of objects, else "". */
	public static String o(long sqlite, String sql, String jsonInfo) throws DbException {
		SQLiteDatabase db = db(sqlite);
		JSONArray args = JSON.parseArray(jsonInfo == null ? "[]" : jsonInfo);
		String lower = sql.trim().toLowerCase();
		Cursor cursor = null;
		try {
			if (lower.startsWith("select") || lower.startsWith("pragma") || lower.startsWith("with")) {
				String[] bind = new String[args.size()];
				for (int k = 0; k < bind.length; k++) bind[k] = args.getString(k);
				cursor = db.rawQuery(sql, bind);
				JSONArray rows = new JSONArray();
				while (cursor.moveToNext()) {
					JSONObject row = new JSONObject(true);
					for (int k = 0; k < cursor.getColumnCount(); k++) {
						switch (cursor.getType(k)) {
							case Cursor.FIELD_TYPE_NULL: row.put(cursor.getColumnName(k), null); break;
							case Cursor.FIELD_TYPE_INTEGER: row.put(cursor.getColumnName(k), cursor.getLong(k)); break;
							case Cursor.FIELD_TYPE_FLOAT: row.put(cursor.getColumnName(k), cursor.getDouble(k)); break;
							case Cursor.FIELD_TYPE_BLOB: row.put(cursor.getColumnName(k), cursor.getBlob(k)); break;
							default: row.put(cursor.getColumnName(k), cursor.getString(k));
						}
					}
					rows.add(row);
				}
				return rows.toJSONString();
			}
			db.execSQL(sql, args.toArray());
			return "";
		} catch (Exception e) {
			throw error(e);
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/** Prepares a statement; the handle it returns is what ad, w and a2 take. */
	public static long ae(long sqlite, String statements) throws DbException {
		try {
			long handle = NEXT.getAndIncrement();
			STATEMENTS.put(handle, db(sqlite).compileStatement(statements));
			return handle;
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw error(e);
		}
	}

	/** Runs the prepared statement once with its bound values; 101 (SQLITE_DONE) when it ran. */
	public static int ad(long stmtCtx) throws DbException {
		try {
			statement(stmtCtx).execute();
			return 101;
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw error(e);
		}
	}

	public static void w(long stmtCtx, int index, String value) throws DbException {
		if (value == null) statement(stmtCtx).bindNull(index);
		else statement(stmtCtx).bindString(index, value);
	}

	/** Clears the bound values for the next run. */
	public static void a2(long stmtCtx) throws DbException {
		statement(stmtCtx).clearBindings();
	}
}
