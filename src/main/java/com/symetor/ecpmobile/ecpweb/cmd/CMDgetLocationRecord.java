/*
 * Returns the location records stored in the local database whose time is later than a cutoff a
 * number of days back, serialized as a JSON array string.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.drs.bean.LocationInfo;
import com.symetor.ecpmobile.ecpdb.ECPDBException;

import app.files.JsonUtils;

import app.config.AppContext;

import app.logging.Logger;

public class CMDgetLocationRecord extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        String emptyResult = "";
        long days = JsonUtils.getLongOrDefault(params, "day", 7L);
        // The cutoff is in epoch milliseconds. With the default of 7 days it is now minus
        // 604,800,000.
        long startTime = System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L;
        boolean defaultSuccess = false;
        JSON json;
        boolean success;
        try {
            json = (JSONArray) JSON.toJSON(AppContext.getInstance().getDatabase()
                    .select(LocationInfo.class, "time > ? ", new String[]{String.valueOf(startTime)}));
            // Success is true only when the conversion gave a non-null array.
            success = json != null ? true : defaultSuccess;
        } catch (ECPDBException e) {
            // A database failure is logged and reported as failure with empty data.
            Logger.error("query locationInfo error:" + e.getMsg());
            return buildResult(false, "");
        }
        return buildResult(success, json != null ? json.toJSONString() : emptyResult);
    }
}
