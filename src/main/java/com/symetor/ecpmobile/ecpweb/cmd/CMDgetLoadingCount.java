/*
 * Returns host.getState() as a decimal string, which this command reports as the loading count.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

/**
 * [获取页面访问次数]
 */
public class CMDgetLoadingCount extends BaseCommand {


    @Override
    public JSONObject execute(JSONObject argObj, int callbackId, String eventId) {
        int loadingCount = host.getState();
        return buildResult(true, loadingCount + "");
    }

}
