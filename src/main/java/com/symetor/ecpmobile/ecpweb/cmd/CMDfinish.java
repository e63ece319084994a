/*
 * Finishes the host activity, which closes the current page, then reports success to the caller.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

/**
 *  [结束当前页面]
 */
public class CMDfinish extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject argObj, int callbackId, String eventId) {
        host.getActivity().finish();
        return buildResult(true, null);
    }
}
