/*
 * Posts room, user and channel ids as a multipart form to a caller-given URL on a background
 * thread and passes the response body back through a callback. execute only stores the params and
 * schedules run, so its immediate result is an empty success whatever the request does.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import task.BackgroundExecutor;

import app.files.JsonUtils;

import java.util.HashMap;

import app.config.AppContext;

import net.HttpResponse;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

public class CMDgetVideoRecordList extends BaseCommand implements Runnable {
    private JSONObject params;
    private String eventId;

    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        // The params are kept in a field because run reads them later on the background thread.
        this.params = params;
        BackgroundExecutor.getInstance().execute(this);
        return buildResult(true, "");
    }

    @Override
    public void run() {
        // The callback id comes from the params' "eventId" entry, not from the eventId argument of
        // execute. Any missing value defaults to an empty string.
        eventId = JsonUtils.getStringOrDefault(params, "eventId", "");
        String url = JsonUtils.getStringOrDefault(params, "url", "");
        String roomNumber = JsonUtils.getStringOrDefault(params, "roomNumber", "");
        String userId = JsonUtils.getStringOrDefault(params, "userId", "");
        String channelId = JsonUtils.getStringOrDefault(params, "channelId", "");
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.addFormDataPart("roomNumber", roomNumber);
        builder.addFormDataPart("userId", userId);
        builder.addFormDataPart("channelId", channelId);
        builder.setType(MediaType.parse("multipart/form-data"));
        HashMap<String, String> headers = new HashMap<>();
        // No headers are added, and 30000 is passed for all three timing arguments.
        HttpResponse response = AppContext.getInstance().getHttpClient().upload(url, "post", builder.build(), headers, null, 30000, 30000, 30000);
        if (response.isSuccessful()) {
            sendCallback(eventId, true, response.getBodyText());
        } else {
            sendCallback(eventId, false, response.getBodyText());
        }
    }
}
