/*
 * Forwards each EcpHandle call to a static SqliteNative method together with the stored long
 * handle. All three methods are synchronized on this object, so calls through one handle never
 * overlap. When the call throws ECPDBException, the owning DbAccess receives it through
 * handleError first, and the same exception is then rethrown to the caller.
 */
package com.symetor.ecpmobile.ecpdb;

import com.velnotra.ecpmobile.db.SqliteNative;

/*************************************************
 预编译对象的操作句柄
 **************************************************/
public class EcpHandleImpl implements EcpHandle {
    private DbAccess database;
    private long handle=0;

    /**
     * The ptr argument is not stored; only handle and db are kept for later calls.
     */
    protected EcpHandleImpl(long ptr,long handle,DbAccess db){
        this.handle=handle;
        this.database=db;
    }

    @Override
    public synchronized int getValue() throws ECPDBException {
        try{
            return SqliteNative.ad(this.handle);
        } catch (ECPDBException e) {
            database.handleError(e);
            throw e;
        }
    }

    @Override
    public synchronized void setValue(int index, String value) throws ECPDBException {
        try{
            SqliteNative.w(this.handle,index,value);
        } catch (ECPDBException e) {
            database.handleError(e);
            throw e;
        }
    }

    @Override
    public synchronized void reset() throws ECPDBException {
        try{
            SqliteNative.a2(this.handle);
        } catch (ECPDBException e) {
            database.handleError(e);
            throw e;
        }
    }
}
