/*
 * Hands photo taking to TakePhoneActivity. execute saves the request and defers to run on a
 * background executor. run passes path, ratio and noteMsg as extras and starts the activity for
 * request code 0. onActivityResult reads the outcome from that activity's result Intent.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpweb.vc.TakePhoneActivity;

import task.BackgroundExecutor;

import app.files.IntentUtils;
import app.files.JsonUtils;

/**<br>
 * 调用照相机进行拍照<br>
 */
public class CMDtakePhoto4 extends BaseCommand implements Runnable {

    private String eventId = null;
    private JSONObject params = null;

    @Override
    public JSONObject execute(JSONObject joData, int webId, String eventId) {
        this.params = joData;
        this.eventId = eventId;
        BackgroundExecutor.getInstance().execute(this);
        return buildResult(true, null);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    public boolean checkPermissions() {
        return false;
    }

    @Override
    public void run() {
        String path = JsonUtils.getString(params, "path");
        float ratio = JsonUtils.getFloat(params, "ratio");
        String noteMsg = JsonUtils.getString(params, "noteMsg");
        Bundle extras = new Bundle();
        extras.putString("path", path);
        extras.putFloat("ratio", ratio);
        extras.putString("noteMsg", noteMsg);
        IntentUtils.startActivityForResult(ActivityProvider.getActivity(), TakePhoneActivity.class, extras, 0);
        register(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 0) {
            return;
        }
        // Success needs both result code 1 and a true "result" extra. For example, code 1 with
        // result false, or any other code, answers failed with empty data.
        if (resultCode == 1) {
            boolean result = IntentUtils.getBooleanExtra(data, "result", false);
            if (result) {
                // The reported path is the one the activity returns, which can differ from the
                // requested path. It defaults to an empty string.
                String path = IntentUtils.getStringExtra(data, "path", "");
                finishWithData(eventId, true, path, path);
            } else {
                finishWithData(eventId, false, "", "");
            }
        } else {
            finishWithData(eventId, false, "", "");
        }
        unregister(this);
    }
}
