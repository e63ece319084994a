/*
 * Plays a local audio file for the page, rejecting a path that is missing or names a directory
 * before AudioPlayer is asked.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.audio.AudioPlayer;
import app.files.JsonUtils;

import java.io.File;

public class CMDplayAudio extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int webId, String eventId) {
        String filepath = JsonUtils.getString(params, "filepath");

        File file = new File(filepath);
        if (!(file.exists() && file.isFile())) {
            return buildResult(false, "文件不存在或者路径错误");
        }
        try {
            // eventId and webId go to the player along with the path; a false return and any
            // Throwable both become the same failure.
            boolean success = AudioPlayer.getInstance().play(filepath, eventId, webId);
            if (!success) {
                return buildResult(false, "播放失败");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return buildResult(false, "播放失败");
        }
        return buildResult(true, "");
    }


}
