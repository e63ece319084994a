/*
 * Opens ECPVideoPlayActivity with the url parameter stored in its bundle under url. A missing url
 * becomes an empty string and still starts the activity; only an exception yields failure.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.drs.videorecord.ECPVideoPlayActivity;

import app.files.IntentUtils;
import app.files.JsonUtils;

public class CMDrhim_videoPlay extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int webId, String eventId) {
        try{
            String url = JsonUtils.getStringOrDefault(params, "url", "");
            Bundle bundle = new Bundle();
            bundle.putString("url",url);
            IntentUtils.startActivity(ActivityProvider.getActivity(), ECPVideoPlayActivity.class,bundle);
        }catch (Exception e){
            return buildResult(false, "融合通信播放地址获取失败");
        }
        return buildResult(true, "");
    }
}
