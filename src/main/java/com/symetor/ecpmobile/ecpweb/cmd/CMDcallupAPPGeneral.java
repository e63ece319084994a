/*
 * Starts another app from a background thread, either through a URI built from scheme and param or
 * through an explicit or launcher intent for a package. It reports success, or the code "001",
 * through finish2.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import task.BackgroundExecutor;

import app.files.AppUtil;
import app.files.JsonUtils;

/**
 * 调用android通用接口
 */
public class CMDcallupAPPGeneral extends BaseCommand implements Runnable{
    /**
     * These fields hold the parameters from execute so that run can read them later.
     */
    private String packageName;
    private String scheme;
    private String callbackId;
    private String param;

    @Override
    public JSONObject execute(JSONObject params, int level, String callbackId) {
        this.packageName = JsonUtils.getString(params, "appPackage");
        this.scheme = JsonUtils.getString(params,"appSchame");
        this.callbackId = callbackId;
        this.param = JsonUtils.getString(params,"param");
        BackgroundExecutor.getInstance().submit(this);
        return buildResult(true, "");
    }

    @Override
    public void run() {
        try {
            if (!AppUtil.isEmpty(scheme)&&TextUtils.isEmpty(packageName)) {
                Uri uri = Uri.parse(scheme + "://" + param);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                host.getActivity().startActivity(it);
            } else {
                Intent mainIntent = new Intent();
                // When both are given, the scheme value is used as the component's class name
                // inside the package.
                if (!AppUtil.isEmpty(scheme)) {
                    mainIntent.setComponent(new ComponentName(packageName, scheme));
                } else {
                    mainIntent = host.getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                    // A package with no launcher activity fails with "001".
                    if (mainIntent == null) {
                        finish2(callbackId, false,"001");
                        return;
                    }
                }
                // Param is passed as the "param" extra to both explicit and launcher intents.
                Bundle bundle = new Bundle();
                bundle.putString("param", param);
                mainIntent.putExtras(bundle);
                host.getActivity().startActivity(mainIntent);
            }

            finish2(callbackId, true,"");
        } catch (Exception e) {
            e.printStackTrace();
            finish2(callbackId, false,"001");
        }
    }
}
