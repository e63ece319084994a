/*
 * Opens a picture selector and returns the chosen file paths as a JSON array. execute starts the
 * selector with request code 1 and registers this command, and onActivityResult checks the
 * returned list. processSelectedPhotos then rewrites any photo that has EXIF rotation before
 * finishing with the paths. The callbackId field links the launch to the later result.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpbase.bean.PhotoVideoEntity;

import app.files.BitmapUtils;
import app.files.JsonUtils;
import task.BackgroundExecutor;

import java.util.ArrayList;

public class CMDbrowsePhotoAlbum extends BaseCommand {

    private boolean multipleSelect;
    private String callbackId;

    /**
     * Runs on a BackgroundExecutor thread, so the callback is sent from there once every photo has
     * been handled.
     */
    private void processSelectedPhotos(final ArrayList<PhotoVideoEntity> photos) {
        BackgroundExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                JSONArray arr = new JSONArray();
                for (PhotoVideoEntity photoVideoEntity : photos) {
                    //图片选取后旋转处理
                    String path = photoVideoEntity.getPath();
                    // A rotated photo is turned upright and saved over its own file as JPEG at
                    // quality 80, so the returned path stays the same while its pixels change.
                    int degree = BitmapUtils.getExifRotation(path);
                    if (degree != 0){
                        Bitmap bmp = BitmapUtils.decodeBitmapFromPath(path);
                        bmp = BitmapUtils.rotateBitmap(bmp,degree);
                        // If the rotated bitmap is null the file is left as it is, and its path is
                        // still returned.
                        if(bmp != null){
                            Bitmap copy = BitmapUtils.copyBitmap(bmp);
                            BitmapUtils.saveBitmapWithQuality(copy,path, Bitmap.CompressFormat.JPEG,80);
                            if(!copy.isRecycled()){
                                copy.recycle();
                            }
                        }
                    }
                    arr.add(path);
                }
                finishWithData(callbackId, true, arr.toString(), arr.toString());
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Missing intent data or an empty list finishes with failure and "[]" in both
                // slots.
                if (data != null) {
                    ArrayList<PhotoVideoEntity> photos = data.getParcelableArrayListExtra("data");
                    if (photos == null || photos.size() == 0) {
                        JSONArray arr = new JSONArray();
                        finishWithData(callbackId, false, arr.toString(), arr.toString());
                        return;
                    }
                    processSelectedPhotos(photos);
                } else {
                    JSONArray arr = new JSONArray();
                    finishWithData(callbackId, false, arr.toString(), arr.toString());
                }
                unregister(this);
                break;
        }
    }

    @Override
    public JSONObject execute(JSONObject params, int level, String callbackId) {
        this.callbackId = callbackId;
        multipleSelect = JsonUtils.getBooleanOrDefault(params, "multipleSelect", false);
        Intent intent = new Intent("rhimSelectorPIC_VIDEO");
        // With multipleSelect the limit is maxNum, 9 by default; otherwise exactly one item can be
        // chosen.
        if (multipleSelect) {
            intent.putExtra("max_num", JsonUtils.getIntegerOrDefault(params, "maxNum", 9));
        } else {
            intent.putExtra("max_num", 1);
        }
        intent.putExtra("support_gif", false);
        intent.putExtra("support_OrginPic", false);
        // select_type 0 is sent here, where the video album command sends 1.
        intent.putExtra("select_type", 0);
        host.getActivity().startActivityForResult(intent, 1);
        register(this);
        return buildResult(true, null);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

}
