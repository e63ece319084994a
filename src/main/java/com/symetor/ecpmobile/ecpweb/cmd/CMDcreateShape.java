/*
 * Opens the shape gesture setting screen for a user and later reports the outcome to the page
 * through a callback. Before launching, execute registers this command as a listener on the shared
 * chunk file manager. The result arrives in handleMessage, which finishes the stored callback and
 * then unregisters.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpbase.base.ChunkFileManager;
import com.symetor.ecpmobile.ecpweb.vc.gesture.ShapeGestureSettingActivity;

import app.files.JsonUtils;

public class CMDcreateShape extends BaseCommand implements ChunkFileManager.MessageListener {

    /**
     * Kept from execute so that the later handleMessage answers the right callback.
     */
    private String callbackId;
    private String userId;

    @Override
    public void handleMessage(Message msg, boolean isDelay) {
        // Only messages with this what code are handled. obj is read as a String: exactly
        // "success" counts as success, and the string itself is sent as the message.
        if (msg.what == 91257) {
            String result = (String) msg.obj;
            finish2(callbackId, result.equals("success"), result);
            //解绑监听
            ChunkFileManager.getInstance().removeListener(this);
        }
    }

    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {

        this.callbackId = callbackId;

        ChunkFileManager.getInstance().addListener(this);

        userId = JsonUtils.getString(params, "userid");
        if (TextUtils.isEmpty(userId)) {
            finish2(callbackId, false, String.valueOf(false));
        } else {
            Intent intent = new Intent(bridge.getActivity(), ShapeGestureSettingActivity.class);
            intent.putExtra("userid", userId);
            intent.putExtra("type", 0);
            bridge.getActivity().startActivity(intent);
        }

        // This synchronous result only confirms the call was accepted. The real outcome goes
        // through finish2.
        return buildResult(true, String.valueOf(true));
    }
}
