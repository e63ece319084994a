/*
 * Renames a file by reading the source path and new name from the JSON parameters, rejecting
 * blanks or paths outside app storage, then moving the file and reporting success.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.files.FileUtils;

public class CMDrenameFile extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int webId, String eventId) {
        String src_file = params.getString("srcFile");
        String dest_file = params.getString("name");

        if(src_file==null||src_file.trim().length()==0) {
            return buildResult(false, null);
        }
        // Both paths must pass the app-storage check before anything moves.
        if(dest_file==null||dest_file.trim().length()==0||!FileUtils.isInAppStorage(src_file)||!FileUtils.isInAppStorage(dest_file)) {
            return buildResult(false, null);
        }
        // The rename is a move to the new path, and the result carries just this success flag.
        boolean success = FileUtils.moveFile(src_file,dest_file);
        return buildResult(success, null);
    }
}
