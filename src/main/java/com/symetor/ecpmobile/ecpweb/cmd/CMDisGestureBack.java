/*
 * Always reports failure with empty data, whatever the params.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

/**
 * 页面是否使用手势返回
 * 手势返回不支持
 */
public class CMDisGestureBack extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        return buildResult(false, "");
    }
}
