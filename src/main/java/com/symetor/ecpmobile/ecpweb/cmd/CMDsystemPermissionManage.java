/*
 * Opens SystemPermissionManagerActivity from the current activity, ignoring the request
 * parameters. It returns success as soon as startActivity returns, not when that screen is closed.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.drs.vc.SystemPermissionManagerActivity;

public class CMDsystemPermissionManage extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject param, int requestId, String fromClassName) {
        ActivityProvider.getActivity().startActivity(
                new Intent(ActivityProvider.getActivity(), SystemPermissionManagerActivity.class));
        return buildResult(true, "");
    }
}
