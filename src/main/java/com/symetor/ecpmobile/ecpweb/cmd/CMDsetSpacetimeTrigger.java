/*
 * Configures a TimerManager entry for the given "eventID", using "enable" as the repeat flag
 * (false when absent) and converting "time" from seconds to milliseconds. It always reports
 * success.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.files.JsonUtils;

import keepalive.TimerManager;

public class CMDsetSpacetimeTrigger extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject param, int requestId, String fromClassName) {
        String eventId = JsonUtils.getString(param, "eventID");
        boolean isRepeat = JsonUtils.getBooleanOrDefault(param, "enable", false);
        int timeInterval = JsonUtils.getInteger(param, "time");
        // For example, a time of 5 becomes 5000.
        timeInterval *= 1000;
        TimerManager.getInstance().configure(eventId, isRepeat, timeInterval);

        return buildResult(true, "");
    }
}
