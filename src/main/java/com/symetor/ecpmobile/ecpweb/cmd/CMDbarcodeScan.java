/*
 * Launches a barcode scanner and returns its content to the caller later. execute stores the
 * callback id, starts the scan with request code 200 and registers this command. onActivityResult
 * then reports the result and unregisters.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.integration.android.IntentIntegrator;

public class CMDbarcodeScan extends BaseCommand {
    /**
     * Kept from execute so the later activity result is reported to the same caller.
     */
    private String callbackId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored and leave this command registered.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                String scanContent = data.getStringExtra("SCAN_RESULT");
                // An OK result with empty scan text still counts as failure.
                if (TextUtils.isEmpty(scanContent)) {
                    finishWithData(callbackId, false, "", "");
                } else {
                    finishWithData(callbackId, true,scanContent,scanContent);
                }
            } else {
                finishWithData(callbackId, false, "", "");
            }
            unregister(this);
        }
    }
    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public JSONObject execute(JSONObject params, int level, String callbackId) {
        this.callbackId = callbackId;
        new IntentIntegrator(host.getActivity()).setRequestCode(200).initiateScan();
        register(this);
        return buildResult(true, null);
    }

}
