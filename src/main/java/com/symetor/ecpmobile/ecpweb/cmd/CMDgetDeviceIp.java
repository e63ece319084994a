/*
 * Returns the device IP address that NetworkUtils reads for the host application. A null or empty
 * address gives a failed result carrying that same value.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.Manifest;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import utils.NetworkUtils;

/**
 * 获取当前设备的IP地址
 */
public class CMDgetDeviceIp extends BaseCommand {


    @Override
    public JSONObject execute(JSONObject jsonObject, int id, String eventId) {
        String ip = NetworkUtils.getIpAddress(host.getActivity().getApplication());
        if (TextUtils.isEmpty(ip)) {
            return buildResult(false, ip);
        }
        return buildResult(true, ip);

    }

    @Override
    public String[] getPermissions() {
        // Lists ACCESS_NETWORK_STATE as the permission this command reports.
        return new String[]{Manifest.permission.ACCESS_NETWORK_STATE};
    }
}
