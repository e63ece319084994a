/*
 * Returns the application's package name from the ECPBaseApplication instance; any exception while
 * reading it gives a failed result with no data.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;

/**
 * [获取应用的ID]
 */
public class CMDgetAppBundleId extends BaseCommand {


    @Override
    public JSONObject execute(JSONObject argObj, int callbackId, String eventId) {
        try {
            String bundleId = ECPBaseApplication.getInstance().getApplicationInfo().packageName;
            return buildResult(true, bundleId);
        } catch (Exception e) {
            e.printStackTrace();
            return buildResult(false, null);
        }
    }
}
