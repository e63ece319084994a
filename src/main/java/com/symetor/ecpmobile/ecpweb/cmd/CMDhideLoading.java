/*
 * Posts event 91252 through ChunkFileManager and returns the web manager's state minus one as
 * text.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpbase.base.ChunkFileManager;

import app.files.JsonUtils;

public class CMDhideLoading extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        int minCount = 0;
        int delay;
        // forceClear resets the loading count to zero and posts with no delay. Otherwise the event
        // is posted with a delay of 300.
        if (JsonUtils.getBooleanOrDefault(params, "forceClear", false)) {
            webManager.setLoadingCount(0);
            delay = 0;
        } else {
            delay = 300;
        }
        int remaining = webManager.getState() - 1;
        // The count is clamped at zero: a state of 3 returns "2", and a state of 0 or 1 returns
        // "0".
        int count = remaining > 0 ? remaining : minCount;
        ChunkFileManager.getInstance().postEvent(true, delay, 91252);
        return buildResult(true, "" + count);
    }
}
