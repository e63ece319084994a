/*
 * Reports the shared AudioPlayer's current path, position and playing state as a JSON string.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.audio.AudioPlayer;

public class CMDaudioStatus extends BaseCommand {

    @Override
    public String[] getPermissions() {
        return null;
    }

    @Override
    public JSONObject execute(JSONObject params, int level, String callbackId) {
        String path = AudioPlayer.getInstance().getPath();
        int time = AudioPlayer.getInstance().getCurrentPosition();
        // A position of -1 or 0 returns success with an empty string instead of the JSON object.
        if (time == -1) {
            return buildResult(true, "");
        } else if (time == 0) {
            return buildResult(true, "");
        }
		
        JSONObject result = new JSONObject();
        result.put("path",path);
        // This is integer division by 1000, so a position of 65432 is reported as 65.
        result.put("time",time / 1000);
        result.put("status",AudioPlayer.getInstance().isPlaying() ?
            "play" : "stop");
        // 返回音频播放状态
        return buildResult(true,result.toString());
    }
}
