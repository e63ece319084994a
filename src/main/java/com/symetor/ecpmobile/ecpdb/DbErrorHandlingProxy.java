/*
 * Forwards every DbAccess call unchanged to a SqliteDbAccess that it creates and owns, adding one
 * step after a successful open: a create-if-not-exists statement for a one-column table. A failure
 * in that step is logged and swallowed, so open still returns normally. Exceptions from the
 * delegate pass straight through to the caller. The delegate already calls its own handleError,
 * which may close and reopen the database, before it rethrows.
 */
package com.symetor.ecpmobile.ecpdb;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

public class DbErrorHandlingProxy implements DbAccess {

    /**
     * Each proxy builds its own delegate, so separate proxies hold separate native connections.
     */
    private DbAccess delegate = new SqliteDbAccess();

    /**
     * This method is never called from here; the delegate's methods call the delegate's own
     * handleError.
     */
    @Override
    public void handleError(ECPDBException e) {

    }

    /**
     * Goes through the delegate's execute, so a failure here can still trigger the delegate's
     * recovery before it is logged.
     */
    private void ensureCheckTable(){
        try {
            this.delegate.execute("create table if not exists p_01_01(k varchar(256))");
        } catch (ECPDBException e) {
            Log.e("sqlerror", "check db", e);
            e.printStackTrace();
        }
    }

    @Override
    public <T> boolean insert(T data) throws ECPDBException {
        return this.delegate.insert(data);
    }

    @Override
    public boolean endTransaction()  throws ECPDBException{
        return this.delegate.endTransaction();
    }

    @Override
    public JSONArray query(String sql, String... arg)  throws ECPDBException{
        return this.delegate.query(sql, arg);
    }

    @Override
    public <T> boolean deleteWithArg(Class<T> type, String where, String selectionArg)  throws ECPDBException{
        return this.delegate.deleteWithArg(type, where, selectionArg);
    }

    @Override
    public void open(String filename, int mode, String key)  throws ECPDBException{
        // If the delegate's open throws, the table check is skipped and the exception reaches the
        // caller.
        this.delegate.open(filename, mode, key);
        this.ensureCheckTable();
    }

    @Override
    public void setFlags(int flags, boolean isExit, boolean deferWal) throws ECPDBException {
        this.delegate.setFlags(flags, isExit, deferWal);
    }

    @Override
    public boolean commitTransaction() throws ECPDBException {
        return this.delegate.commitTransaction();
    }

    @Override
    public boolean createTable(Class<?> e) throws ECPDBException {
        return this.delegate.createTable(e);
    }

    @Override
    public boolean beginTransaction() throws ECPDBException {
        return this.delegate.beginTransaction();
    }

    @Override
    public boolean update(String tableName, String[] fields, String[] values, String where) throws ECPDBException {
        return this.delegate.update(tableName, fields, values, where);
    }

    @Override
    public <T> List<T> select(Class<T> cls, String where, String[] args) throws ECPDBException {
        return this.delegate.select(cls, where, args);
    }

    @Override
    public void close()  throws ECPDBException{
        this.delegate.close();
    }

    @Override
    public JSONArray execute(String ecpExportApply)  throws ECPDBException{
        return this.delegate.execute(ecpExportApply);
    }

    @Override
    public EcpHandle prepare(String sql)  throws  ECPDBException{
        return this.delegate.prepare(sql);
    }

}
