/*
 * Maps an action string from the page onto the shared audio player: pause, replay, resume or stop.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.files.JsonUtils;
import app.audio.AudioPlayer;

public class CMDcontrolAudio extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {

        String action = JsonUtils.getString(params, "action");

        // Putting the constant first in each equals lets a missing action reach the error branch
        // instead of throwing.
        if ("pause".equals(action)) {
            AudioPlayer.getInstance().pause();

        } else if ("replay".equals(action)) {
            AudioPlayer.getInstance().replay();

        } else if ("resume".equals(action)) {
            AudioPlayer.getInstance().resume();

        } else if ("stop".equals(action)) {
            AudioPlayer.getInstance().stop();

        } else {
            // Unknown or empty actions leave the player untouched and fail with an input-error
            // message.
            return buildResult(false, "输入参数错误");
        }

        return buildResult(true, "");
    }
}
