/*
 * Passes params to the controller's hasPermission and reports success immediately, whatever that
 * call does.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

public class CMDwebviewShot extends BaseCommand {

	@Override
	public JSONObject execute(JSONObject params,int webId, String eventId ) {
	        bridge.hasPermission(params);
	        return buildResult(true, null);
	}

}
