/*
 * Gathers MAC, IP, GPS state and IMEI into one JSON object, using "0" for any value it cannot get.
 * The object goes back through sendResult with the callback id, while the direct return value is
 * an empty success.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.files.DeviceEnvironment;
import utils.NetworkUtils;

public class CMDgetMblDevInfo extends BaseCommand {
    @Override
    public String[] getPermissions() {
        return new String[]{"android.permission.READ_PHONE_STATE"};
    }

    @Override
    public JSONObject execute(JSONObject params, int resultId, final String callbackId) {
        boolean gpsEnabled = DeviceEnvironment.isGpsEnabled(webManager.getActivity());
        String mac = NetworkUtils.getMacAddress(webManager.getActivity());
        String ip = NetworkUtils.getIpAddress(webManager.getActivity().getApplication());
        JSONObject info = new JSONObject();
        if (mac != null) {
            info.put("mac", mac);
        } else {
            info.put("mac", "0");
        }
        if (ip != null) {
            info.put("ip", ip);
        } else {
            info.put("ip", "0");
        }
        if (gpsEnabled) {
            // GPS state is sent as the string "1" or "0", not as a boolean.
            info.put("gpsStatus", "1");
        } else {
            info.put("gpsStatus", "0");
        }
        // Reads the IMEI at index 0 and at index 1.
        String imei = DeviceEnvironment.getImei(webManager.getActivity(), 0);
        String secondImei = DeviceEnvironment.getImei(webManager.getActivity(), 1);
        // Both present gives "first,second". Only the second gives the second, only the first
        // keeps the first, and neither gives null, which becomes "0" below.
        if (!TextUtils.isEmpty(imei) && !TextUtils.isEmpty(secondImei)) {
            imei = String.format("%s,%s", imei, secondImei);
        } else if (TextUtils.isEmpty(imei) || !TextUtils.isEmpty(secondImei)) {
            if (TextUtils.isEmpty(imei) && !TextUtils.isEmpty(secondImei)) {
                imei = secondImei;
            } else {
                imei = null;
            }
        }
        if (imei != null) {
            info.put("imei", imei);
        } else {
            info.put("imei", "0");
        }
        sendResult(callbackId, true, info.toString(), info.toString());
        return buildResult(true, "");
    }
}
