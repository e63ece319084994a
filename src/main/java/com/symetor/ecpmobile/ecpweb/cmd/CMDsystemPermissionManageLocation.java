/*
 * Opens the help screen for the location permission. It puts both location permissions, a display
 * name and a usage text into a Bundle and starts PermissionRequestActivity with it. It reports
 * success at once, without waiting for the user's choice.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.Manifest;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.drs.vc.PermissionRequestActivity;

import app.files.IntentUtils;

/**
 * 权限类型帮助页面（位置信息）
 */
public class CMDsystemPermissionManageLocation extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject joData, int webId, String eventId) {
        Bundle bundle = new Bundle();
        // Both permissions travel as one string joined by ';'.
        bundle.putString("permission", Manifest.permission.ACCESS_FINE_LOCATION + ";" + Manifest.permission.ACCESS_COARSE_LOCATION);
        bundle.putString("permissionName", "位置信息");
        bundle.putString("permissionUseDesc", "获取您所在地址位置，用于提供定位、线下双录、线上双录。拒绝权限后，上述功能将无法使用。");
        IntentUtils.startActivity(ActivityProvider.getActivity(), PermissionRequestActivity.class, bundle);
        return buildResult(true, "");
    }
}
