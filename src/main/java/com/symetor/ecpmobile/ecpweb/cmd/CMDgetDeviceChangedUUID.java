/*
 * Builds a 48-character identifier that differs on each call. It joins the MAC address, a random
 * UUID, several Build fields and a fixed padding string, removes spaces and hyphens, and keeps the
 * first 48 characters.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.Manifest;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import utils.NetworkUtils;

import java.util.UUID;

/**
 * 获取设备识别码（含随机UUID，每次调用结果不同）
 */
public class CMDgetDeviceChangedUUID extends BaseCommand {


    @Override
    public JSONObject execute(JSONObject jsonObject, int id, String eventId) {
        StringBuffer uuid_buffered = new StringBuffer();
        try {
            String tmDevice = NetworkUtils.getMacAddress(host.getActivity());
            uuid_buffered.append(tmDevice);
            uuid_buffered.append(UUID.randomUUID().toString()); //36位

            uuid_buffered.append(Build.MANUFACTURER);
            uuid_buffered.append(Build.MODEL);
            uuid_buffered.append(Build.BRAND);
            uuid_buffered.append(Build.DEVICE);
            uuid_buffered.append("asdfasdfasdfaioweordasdgoodqweevmidadfoow233412349578954");
        } catch (Exception e) {
            uuid_buffered.append(UUID.randomUUID().toString()); //36位
            uuid_buffered.append("12345678901qwertuioadfadgdfgsdfgssdfdasdfasdfasdfaioweordasdgoodqweevmidadfoow233412349578954");
        }
        String uuid = uuid_buffered.toString().replace(" ", "").replace("-", "");
        // Without hyphens the random UUID gives only 32 characters, so the padding strings are
        // what push the length past 48 in both paths.
        uuid = uuid.substring(0, 48);
        return buildResult(true, uuid);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.ACCESS_NETWORK_STATE};
    }
}
