/*
 * Performs no work; every call reports success with no data.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

@Deprecated
public class CMDygqd2tool  extends BaseCommand {

	@Override
	public JSONObject execute(JSONObject params,int webId, String eventId ) {
		return buildResult(true, null);
	}


}
