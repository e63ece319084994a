/*
 * Builds a 36-character device number from the MAC address, or from the device model plus a fixed
 * suffix when no MAC is available.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import app.files.DeviceEnvironment;

public class CMDgetUniqueNo extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        String mac = DeviceEnvironment.getMacAddress();
        // For MAC "aa:bb:cc:dd:ee:ff" this gives "aabbccddeeff", 12 characters, which the next
        // step pads and cuts.
        String uniqueNo = (mac != null && mac.length() != 0 ? mac.replace(":", "")
                : Build.MODEL + "e807f1fcf82d132f9bb018ca6738a19fwqer").replaceAll(" ", "");
        // pad to at least 36 characters, then cut to exactly 36
        return buildResult(true, (uniqueNo.length() < 36 ? uniqueNo + "1eb0ff08ee659e7ca83ec9f3ee20c579qawws" : uniqueNo).substring(0, 36));
    }
}
