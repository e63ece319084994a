/*
 * Closes the hosting activity and immediately reports success with no data.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

public class CMDuserLogout extends BaseCommand  {

	@Override
	public JSONObject execute(JSONObject params,int webId, String eventId ) {
		bridge.getActivity().finish();
		return buildResult(true, null);
	}

}
