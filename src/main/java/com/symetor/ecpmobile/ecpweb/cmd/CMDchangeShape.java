/*
 * Opens the gesture shape setting screen for a user and waits for the outcome, which arrives as a
 * ChunkFileManager message. execute registers this listener before starting the activity, and
 * handleMessage reports the result and unregisters.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpbase.base.ChunkFileManager;
import com.symetor.ecpmobile.ecpweb.vc.gesture.ShapeGestureSettingActivity;

import app.files.JsonUtils;

public class CMDchangeShape extends BaseCommand  implements ChunkFileManager.MessageListener  {
    private String userId;
    private boolean isShowForget;
    private String callbackId;
    @Override
    public void handleMessage(Message msg, boolean needUnregister) {
        // Only messages whose what is 91257 are handled; others are ignored and the listener stays
        // registered.
        if (msg.what == 91257) {
            String result = (String) msg.obj;
            // The message object must be a non-null String: "success" gives success, and any other
            // text is passed back as the failure message.
            if (result.equals("success")) {
                finish2(callbackId, true,result);
            }else {
                finish2(callbackId, false, result);
            }
            ChunkFileManager.getInstance().unregisterListener(this);
        }
    }
    @Override
    public JSONObject execute(JSONObject params, int level, String callbackId) {
        ChunkFileManager.getInstance().registerListener(this);
        this.callbackId = callbackId;
        userId = JsonUtils.getString(params,"userid");
        isShowForget = JsonUtils.getBooleanOrDefault(params,"isShowForget",false);

        if(TextUtils.isEmpty(userId)){
            finish2(callbackId, false, "fail");
        }else{
            Intent intent= new Intent(host.getActivity(),ShapeGestureSettingActivity.class);
            intent.putExtra("userid", userId);
            intent.putExtra("isShowForget",isShowForget);
            intent.putExtra("type",1);
            host.getActivity().startActivity(intent);
        }
        // The return value is always success; the real outcome comes through finish2.
        return buildResult(true,String.valueOf(true));
    }
}
