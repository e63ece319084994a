/*
 * Reports the device MAC and IP address as one JSON object wrapped in a single-element array,
 * always with success.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import utils.NetworkUtils;

public class CMDgetMachineInfo extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int resultId, String eventId) {
        String mac = NetworkUtils.getMacAddress(webManager.getActivity());
        String ip = NetworkUtils.getIpAddress(webManager.getActivity().getApplication());
        JSONArray array = new JSONArray();
        JSONObject info = new JSONObject();
        // A null address is left out rather than stored, so the object may be empty.
        if (mac != null) {
            info.put("MAC", mac);
        }
        if (ip != null) {
            info.put("IP", ip);
        }
        array.add(info);
        return buildResult(true, array.toString());
    }

    @Override
    public String[] getPermissions() {
        return new String[]{"android.permission.ACCESS_NETWORK_STATE"};
    }
}
