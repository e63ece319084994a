/*
 * Takes a photo into a path the caller gives and returns that path. execute stores the parameters
 * and callback id, registers this command and launches the camera with request code 3.
 * onActivityResult straightens the saved photo by its EXIF rotation before reporting.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;

import app.files.BitmapUtils;
import app.files.IntentUtils;
import app.files.JsonUtils;

public class CMDcameraPreview extends BaseCommand {
    private JSONObject params3;
    private String callbackId;
    @Override
    public JSONObject execute(JSONObject params, int level, String callbackId) {
        String path = JsonUtils.getString(params, "path");
        // A null or blank path fails at once, before registering.
        if(path==null||path.trim().length()==0){
            return buildResult(false,null);
        }
        boolean suc = false;
        this.callbackId = callbackId;
        params3 = params;
        register(this);
        suc = IntentUtils.takePhoto(host.getActivity(), path, 3);
        // The return value only says whether the camera was launched; the photo path arrives later
        // through finishWithData.
        return buildResult(suc,"");
    }
    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
                // -1 is Activity.RESULT_OK.
                if (resultCode == -1) {
                    String path = JsonUtils.getString(params3, "path");
                    try {
                        // The photo is decoded, rotated when needed, and saved over the same file
                        // as JPEG at quality 80, so the path does not change.
                        Bitmap bmp = BitmapUtils.decodeBitmapFromPath(path);
                        int degree = BitmapUtils.getExifRotation(path);
                        if (degree != 0){
                            bmp = BitmapUtils.rotateBitmap(bmp,degree);
                        }
                        if(bmp != null) {
                            Bitmap copy = BitmapUtils.copyBitmap(bmp);
                            BitmapUtils.saveBitmapWithQuality(copy, path, Bitmap.CompressFormat.JPEG, 80);
                            if(!copy.isRecycled()){
                                copy.recycle();
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    finishWithData(callbackId, true, path, path);
                } else {
                    finishWithData(callbackId, false, "", "");
                }
                unregister(this);
                break;
        }
    }
}
