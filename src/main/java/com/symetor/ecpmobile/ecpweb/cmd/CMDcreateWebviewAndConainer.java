/*
 * Launches a new ECPWebActivity and passes the request JSON under webData, with an added
 * webIdIndex.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpweb.vc.ECPWebActivity;

public class CMDcreateWebviewAndConainer extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {

        Bundle bundle = new Bundle();
        // webIdIndex is (callerId + 1) * 10, so callerId 0 gives 10 and callerId 2 gives 30.
        params.put("webIdIndex", (callerId + 1 ) * 10);
        bundle.putString("webData", params.toJSONString());
        Intent intent = new Intent(bridge.getActivity(), ECPWebActivity.class);
        intent.putExtras(bundle);
        bridge.getActivity().startActivity(intent);

        return buildResult(true, "");
    }
}
