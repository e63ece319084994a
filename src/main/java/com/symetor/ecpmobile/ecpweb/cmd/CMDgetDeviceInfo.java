/*
 * Returns a JSON string with the brand and model from Build and, under the key uniquNo, the value
 * from DeviceEnvironment.getDeviceUuid, passed through with no padding or trimming.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import app.files.DeviceEnvironment;

/**
 *  [获取设备详细信息]
 */
public class CMDgetDeviceInfo extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject jsonObject, int id, String eventId) {
        String brand = Build.BRAND; //设备品牌
        String model = Build.MODEL; //设备型号
        String uniquNo = DeviceEnvironment.getDeviceUuid(); //设备唯一编号

        JSONObject obj = new JSONObject();
        obj.put("brand", brand);
        obj.put("model", model);
        obj.put("uniquNo", uniquNo);

        return buildResult(true, obj.toString());
    }

}
