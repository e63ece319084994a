/*
 * Posts event 91259 with no data and no delay through ChunkFileManager, then reports success with
 * the text "true".
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpbase.base.ChunkFileManager;

/**
 * 关闭手势的图形界面
 */
public class CMDhideShape extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        ChunkFileManager.getInstance().postEventWithData(true, 0, 91259, null);
        return buildResult(true, String.valueOf(true));
    }
}
