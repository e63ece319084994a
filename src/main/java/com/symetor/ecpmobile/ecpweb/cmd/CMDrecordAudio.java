/*
 * Prepares audio recording: makes sure the dir exists, creating it when needed, then passes the
 * request on to ActivityProvider.loadConfig. RECORD_AUDIO is declared as the permission this
 * command needs.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.files.JsonUtils;

import java.io.File;

//h5控制录音
public class CMDrecordAudio extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int webId, String eventId) {
        String pathTemp = JsonUtils.getString(params, "dir");
        File file = new File(pathTemp);
        if(!(file.exists()&&file.isDirectory())){
            if(!file.mkdirs()){
                return buildResult(false,"路径错误");
            }
        }
        // webId is added to the caller's own params object before that object is handed on.
        params.put("webId",webId);
        ActivityProvider.loadConfig(params);
        return buildResult(true,"");
    }

    @Override
    public String[] getPermissions(){
        return new String[]{android.Manifest.permission.RECORD_AUDIO};
    }
}
