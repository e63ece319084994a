/*
 * Opens ECPTakePictureActivity for an avatar photo with request code 14, passing path, saveAlbum,
 * eventId and webId as extras. On result code 15, the file name and event id come back in the
 * result Intent. Any other code answers failed, using the event id kept in pendingEventId.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpweb.vc.ECPTakePictureActivity;

import app.files.JsonUtils;

/**<br>
 * 调用照相机进行拍照头像<br>
 */
public class CMDtakePhotoAvatar extends BaseCommand {

    private String pendingEventId;

    /**
     * Left empty, so this command does not act on permission results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public JSONObject execute(JSONObject joData, int webId, String eventId) {
        String path = JsonUtils.getString(joData, "path");
        boolean saveAlbum = joData.getBooleanValue("saveAlbum");
        Intent startIntent = new Intent(ActivityProvider.getActivity(), ECPTakePictureActivity.class);
        startIntent.putExtra("saveAlbum", saveAlbum);
        startIntent.putExtra("path", path);
        startIntent.putExtra("eventId", eventId);
        // Kept so that a non-15 result, such as a cancel whose Intent has no extras, can still
        // answer the right event.
        pendingEventId = eventId;
        startIntent.putExtra("webId", webId);
        ActivityProvider.getActivity().startActivityForResult(startIntent, 14);
        register(this);
        return buildResult(true, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 14) {
            return;
        }
        if (resultCode == 15) {
            String fileName = data.getStringExtra("data");
            data.getIntExtra("webId", -1);
            String eventId = data.getStringExtra("eventId");
            finishWithData(eventId, true, fileName, fileName);
        } else {
            finishWithData(pendingEventId, false, "", "");
        }
        unregister(this);
    }
}
