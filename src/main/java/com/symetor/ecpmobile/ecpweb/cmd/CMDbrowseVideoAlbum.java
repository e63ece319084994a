/*
 * Opens the same selector for videos and returns the chosen file paths as a JSON array. execute
 * launches it with request code 1 and registers this command. onActivityResult builds the list on
 * the calling thread with no image processing, then unregisters.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.Manifest;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpbase.bean.PhotoVideoEntity;

import app.files.JsonUtils;

import java.util.ArrayList;

public class CMDbrowseVideoAlbum extends BaseCommand {

    /**
     * Read from params in execute and used only there to pick the max_num extra.
     */
    private boolean multipleSelect;
    private String callbackId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (data != null) {
                    JSONArray arr = new JSONArray();
                    ArrayList<PhotoVideoEntity> videos = data
                            .getParcelableArrayListExtra("data");
                    // Only a null list fails; an empty list finishes with success and "[]".
                    if (videos == null) {
                        finishWithData(callbackId, false, arr.toString(), arr.toString());
                        return;
                    }
                    // Each entity adds its path in the order the selector returned them.
                    for (PhotoVideoEntity entity : videos) {
                        arr.add(entity.getPath());
                    }
                    finishWithData(callbackId, true, arr.toString(), arr.toString());
                } else {
                    JSONArray arr = new JSONArray();
                    finishWithData(callbackId, false, arr.toString(), arr.toString());
                }
                unregister(this);
                break;
        }
    }
    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public JSONObject execute(JSONObject params, int level, String callbackId) {
        this.callbackId = callbackId;
        multipleSelect = JsonUtils.getBooleanOrDefault(params, "multipleSelect", false);
        Intent intent = new Intent("rhimSelectorPIC_VIDEO");
        // The limit is maxNum (9 by default) for multiple selection and 1 otherwise, and
        // select_type 1 separates this from the photo command.
        if (multipleSelect) {
            intent.putExtra("max_num", JsonUtils.getIntegerOrDefault(params, "maxNum", 9));
        } else {
            intent.putExtra("max_num", 1);
        }
        intent.putExtra("support_gif", false);
        intent.putExtra("support_OrginPic", false);
        intent.putExtra("select_type", 1);
        host.getActivity().startActivityForResult(intent, 1);
        register(this);
        return buildResult(true, null);
    }

}
