/*
 * Starts ECPVideoRecordLandActivity with the folder, time limit and text from params, then waits
 * for its result; on request code 6 with result code 5 it returns the file name as both data and
 * extra.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpweb.vc.ECPVideoRecordLandActivity;

import app.files.JsonUtils;

@SuppressWarnings("deprecation")
public class CMDvideoRecordLandspace extends BaseCommand {
	private String eventId;
	@Override
	public JSONObject execute(JSONObject params,int webId, String eventId ) {
		Intent data = new Intent(bridge.getActivity(), ECPVideoRecordLandActivity.class);
		data.putExtra("path", JsonUtils.getString(params,"Folder"));
		data.putExtra("eventId", eventId);
		data.putExtra("TimeLimitSec", JsonUtils.getIntegerOrDefault(params,"TimeLimitSec", 60));
		data.putExtra("text", JsonUtils.getString(params,"text"));
		data.putExtra("webId", webId);
		this.eventId = eventId;
		register(this);
		bridge.getActivity().startActivityForResult(data, 6);
		return buildResult(true, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
	      case 6:
	          if (resultCode == 5) {
	              String filename = data.getStringExtra("data");
                  finishWithData(eventId, true, filename, filename);
	          }
	          // Other result codes end without notifying the page; unlike CMDvideoRecord, no
	          // recordOnlyOne option is passed.
	          unregister(this);
	          break;
	    }

	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
	}

}
