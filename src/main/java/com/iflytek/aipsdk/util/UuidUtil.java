/*
 * Returns a new random UUID string on each call and logs it at debug level.
 */
package com.iflytek.aipsdk.util;

import android.content.Context;

import app.logging.Logger;

import java.util.UUID;

public class UuidUtil 
{
	public static String  generateUuid(Context  context){
		String   uuid = UUID.randomUUID().toString();
		Logger.debug("AIPSDK:", "uuid is::::"+uuid);
		return uuid;
	}
}
