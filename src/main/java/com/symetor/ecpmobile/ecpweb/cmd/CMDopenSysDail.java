/*
 * Opens the dialer for the telno parameter and reports success, or failure if IntentUtils.dial
 * throws; getPermissions declares CALL_PHONE as the permission this command needs.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.Manifest;

import com.alibaba.fastjson.JSONObject;

import app.files.IntentUtils;

public class CMDopenSysDail extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int webId, String eventId) {
        String tel = params.getString("telno");
        try {
            IntentUtils.dial(ActivityProvider.getActivity(),tel);
            return buildResult(true, "");
        }catch (Exception e){
            e.printStackTrace();
            return buildResult(false, "");
        }
    }

    @Override
    public String[] getPermissions(){
        return  new String[]{Manifest.permission.CALL_PHONE};
    }
}
