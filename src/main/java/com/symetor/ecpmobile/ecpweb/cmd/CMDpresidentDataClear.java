/*
 * Wipes a whole store: type 0 clears the store from getSecureStore and type 1 clears the
 * preferences store through clear2. Any other or missing type (default -1) changes nothing but
 * still reports success.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.config.AppContext;
import app.files.JsonUtils;

public class CMDpresidentDataClear extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject params, int webId, String eventId) {
        String sTtype = JsonUtils.getStringOrDefault(params, "type", "-1");
        if("0".equals(sTtype)){
            AppContext.getInstance().getSecureStore().clear();
        }else if("1".equals(sTtype)){
            AppContext.getInstance().getPrefs().clear2();
        }
        return buildResult(true,null);
    }
}
