/*
 * Reports whether a value is saved in preferences under a key built from the user id.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.files.JsonUtils;

import app.config.AppContext;

/**
 * 判断当前手势是否已经设置
 */
public class CMDisShapeSet extends BaseCommand {
    private String shapeKey;
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        if (!TextUtils.isEmpty(shapeKey = JsonUtils.getString(params, "userid"))) {
            // For userid "u01" the key is "Shapeu01". A missing user id or an empty saved value
            // gives false.
            shapeKey = String.format("Shape%s", shapeKey);
            if (!TextUtils.isEmpty(AppContext.getInstance().getPreferences().getString(shapeKey, null))) {
                return buildResult(true, String.valueOf(true));
            }
        }
        return buildResult(false, String.valueOf(false));
    }
}
