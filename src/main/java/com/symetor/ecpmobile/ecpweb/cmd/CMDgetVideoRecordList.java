package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import executor.BackgroundExecutor;

import app.files.JsonUtils;

import java.util.HashMap;

import core.AppContext;

import net.HttpResponse;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

public class CMDgetVideoRecordList extends BaseCommand implements Runnable {
    private JSONObject params;
    private String eventId;

    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        this.params = params;
        BackgroundExecutor.getInstance().execute(this);
        return buildResult(true, "");
    }

    @Override
    public void run() {
        eventId = JsonUtils.optString(params, "eventId", "");
        String url = JsonUtils.optString(params, "url", "");
        String roomNumber = JsonUtils.optString(params, "roomNumber", "");
        String userId = JsonUtils.optString(params, "userId", "");
        String channelId = JsonUtils.optString(params, "channelId", "");
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.addFormDataPart("roomNumber", roomNumber);
        builder.addFormDataPart("userId", userId);
        builder.addFormDataPart("channelId", channelId);
        builder.setType(MediaType.d("multipart/form-data"));
        HashMap<String, String> headers = new HashMap<>();
        HttpResponse response = AppContext.getInstance().getHttpClient().request(url, "get", builder.build(), headers, null, 30000, 30000, 30000);
        if (response.isSuccess()) {
            sendCallback(eventId, true, response.toString());
        } else {
            sendCallback(eventId, false, response.toString());
        }
    }
}
