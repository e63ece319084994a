/*
 * Opens the DRS video playback screen with the play address, recording time, address and text
 * taken from the request.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.drs.videorecord.ECPVideoPlayActivity;

import app.files.IntentUtils;
import app.files.JsonUtils;

public class CMDdrsOpenVideo extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {
        try {
            // Every field defaults to an empty string, so missing keys still launch the player
            // with blank values.
            String recorderTime = JsonUtils.getStringOrDefault(params, "time", "");
            String url = JsonUtils.getStringOrDefault(params, "playAddr", "");
            String address = JsonUtils.getStringOrDefault(params, "address", "");
            String text = JsonUtils.getStringOrDefault(params, "text", "");

            Bundle bundle = new Bundle();
            // Keys are renamed for the activity: text goes under data and playAddr under url.
            bundle.putString("data", text);
            bundle.putString("url", url);
            bundle.putString("time", recorderTime);
            bundle.putString("address", address);

            IntentUtils.startActivity(bridge.getActivity(), ECPVideoPlayActivity.class, bundle);

        } catch (Exception e) {
            // Any exception while building or starting the intent reports failure instead of
            // propagating.
            e.printStackTrace();
            return buildResult(false, "");
        }
        return buildResult(true, "");
    }
}
