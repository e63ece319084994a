/*
 * Database error type that passes an error code and message, or a message alone, to
 * ECPDBException.
 */
package com.velnotra.ecpmobile.db;

import com.symetor.ecpmobile.ecpdb.ECPDBException;

public class DbException extends ECPDBException {
	public DbException( int errCode, String errMsg ) {
		super(errCode, errMsg);
	}

	public DbException( String errMsg ) {
		super(errMsg);
	}

}
