/*
 * Initializes RiskStubAPI with the current context and a fixed configuration string, then submits
 * the caller's phone and user id as extra user data, all on a background thread. execute stores
 * the callback id and the two values in fields and returns an immediate success. The real outcome
 * reaches the caller through finish2 once run completes.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;
import com.bangcle.everisk.core.RiskStubAPI;
import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;

import task.BackgroundExecutor;

import app.files.JsonUtils;

import org.json.JSONException;

import app.logging.Logger;

/**
 * 初始化风控SDK并上报用户数据
 */
public class CMDsecuritySeekerConfig extends BaseCommand implements Runnable {

    private String callbackId;
    private String userId;
    private String phone;

    @Override
    public JSONObject execute(JSONObject param, int requestId, String fromClassName) {
        this.callbackId = fromClassName;
        // The "userid" value is sent to RiskStubAPI under the key "id_card", and "phone" under
        // "phone".
        this.userId = JsonUtils.getString(param,"userid");
        this.phone = JsonUtils.getString(param,"phone");

        BackgroundExecutor.getInstance().execute(this);
        return buildResult(true, "");
    }

    @Override
    public void run() {
        try {
            // The initialization result is only logged; the user data is submitted whether it is
            // true or false.
            boolean isOK = RiskStubAPI.initBangcleEverisk(ECPBaseApplication.getInstance().getCurrentContext(),
                    "zFQQNLRW9JWKfd6rfCISuaiNP4LX77avFDKkFlr9/WOc0d3INORqJhAkpG//dhXFALP5VrYs5zBeRthAYdfa3JqKgXoNstVzxmqfmwMUcbcZgZjp6ysd4MJPTsU6KMu5Pf8ewuVKdoqX85su7jU/2ITaIZHXDjFtkX1cbTDBbHjHtk6xLkP3QofQF2fKiNVs06hiO0Wwh4XgMgHghzSeQ3VQFqhqARgmxmjNjA0dmVFP650O1CLpAqaTYulVnV/LXCGe0mmvjyaTURR+tkTWvwltrv6RwylRdFsaYkk48C5UI+jpkRFxHAgd7KggL97QmM1yUeJM9ownDxikBRcfxLq9C6iqRhaZnuEsRvnuB/M=");
            Logger.info("isOK--" + isOK);
            org.json.JSONObject userData = new org.json.JSONObject();
            userData.put("phone", phone);
            userData.put("id_card", userId);
            boolean extraData = RiskStubAPI.addExtraUserData(userData);
            JSONObject result = new JSONObject();
            result.put("success", extraData);

            // Both the success flag and the JSON payload come from addExtraUserData, e.g.
            // {"success":false} when it returns false.
            finish2(callbackId, extraData, result.toString());
            Logger.info("extraUserData--" + extraData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
