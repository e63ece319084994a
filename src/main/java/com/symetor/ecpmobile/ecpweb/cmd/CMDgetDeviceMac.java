/*
 * Returns the device MAC address that NetworkUtils reads through the host activity. When it is
 * null or empty, the result is marked failed but still carries that value.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.Manifest;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import utils.NetworkUtils;

/**
 * 获取当前设备的Mac地址
 */
public class CMDgetDeviceMac extends BaseCommand {


    @Override
    public JSONObject execute(JSONObject jsonObject, int id, String eventId) {
        String macDevice = NetworkUtils.getMacAddress(host.getActivity());
        if (TextUtils.isEmpty(macDevice)) {
            return buildResult(false, macDevice);
        }
        return buildResult(true, macDevice);

    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.ACCESS_NETWORK_STATE};
    }
}
