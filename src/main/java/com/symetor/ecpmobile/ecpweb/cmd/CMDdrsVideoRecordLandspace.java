/*
 * Starts the landscape DRS video recording screen with the request's settings and reports the data
 * it returns to the page. execute stores the callback id, launches the activity for a result with
 * request code 6, and registers itself so onActivityResult arrives here. That method answers at
 * most once and then unregisters.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.drs.videorecord.DRSVideoRecordLandActivity;

/**
 * DRS录像，横屏
 */
public class CMDdrsVideoRecordLandspace extends BaseCommand {
    private String callbackId;

    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {
        this.callbackId = callbackId;
        //横屏
        String autoVoice = params.getString("autoVoice");
        String speed = params.getString("speed");
        String speaker = params.getString("speaker");
        String path = params.getString("Folder");
        String eventId = params.getString("eventId");
        // getIntValue yields 0 when TimeLimitSec is absent. The other values may be null and are
        // passed to the intent unchanged.
        int timeLimitSec = params.getIntValue("TimeLimitSec");
        String text2 = params.getString("text");
        Boolean flashback = params.getBoolean("flashback");

        Intent intent = new Intent(bridge.getActivity(), DRSVideoRecordLandActivity.class);
        intent.putExtra("autoVoice", autoVoice);
        intent.putExtra("speed", speed);
        intent.putExtra("speaker", speaker);
        intent.putExtra("path", path);
        intent.putExtra("eventId", eventId);
        intent.putExtra("TimeLimitSec", timeLimitSec);
        intent.putExtra("text", text2);
        intent.putExtra("flashback", flashback);
        intent.putExtra("webId", webSession.getWebId());

        Activity activity = (Activity) this.bridge;
        // Request code 6 must match the check in onActivityResult, or the result is never
        // reported.
        activity.startActivityForResult(intent, 6);

        register(this);
        return buildResult(true, "");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // no operation
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 6 with non-null data calls back, sending the returned data string as
        // both result values. Every result unregisters the command.
        if (data != null && requestCode == 6) {
            boolean success = data.getBooleanExtra("success", false);
            String str = data.getStringExtra("data");
            finishWithData(callbackId, true, str, str);
        }
        unregister(this);
    }
}
