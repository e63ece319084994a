/*
 * Declares the native entry points of the ecpsqlite library, which is loaded in the static
 * initializer before any of them can run. Values are passed between calls as long handles. af and
 * c return a long. Other methods take a long parameter named sqlite, and ad and w take one named
 * stmtCtx, the kind of value ae returns.
 */
package com.velnotra.ecpmobile.db;

import android.content.Context;

public class SqliteNative {
	static {
		try {
			System.loadLibrary("ecpsqlite");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callers must handle DbException, which most of these methods declare.
	 */
	public static native long af(Context ctx, String dbName, int isEncrypted, int mash) throws DbException;

	public static native String ai2(Context ctx, int type, String fileName);

	public static native long c(String filePath, int isEncrypted, String pswd) throws DbException;

	public static native void a2(long sqlite) throws DbException;

	public static native void d(long sqlite) throws DbException;



	public static native void e1(long sqlite, int optFlag, boolean flag, boolean rolling) throws DbException;
	public static native boolean i(long sqlite) throws DbException;
	public static native boolean l(long sqlite) throws DbException;
	public static native boolean m(long sqlite) throws DbException;

	public static native boolean p(long sqlite, String dataInfo, String[] jsonInfos, String[] blobNames, String filePath) throws DbException;
	public static native String o(long sqlite, String dataInfo, String jsonInfo) throws DbException;

	public static native long ae(long sqlite, String statements) throws DbException;
	public static native int ad(long stmtCtx) throws DbException;
	public static native void w(long stmtCtx, int index, String value) throws DbException;
}
