/*
 * Resolves domainName against the given serverIp on a background thread and delivers the address
 * to the page's callback. execute stores the request and callback id in fields, and run reads them
 * later.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import task.BackgroundExecutor;

import app.files.DnsUtils;

public class CMDdnsResolve extends BaseCommand implements Runnable {

    private String callbackId;
    private JSONObject params4;

    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {

        this.params4 = params;
        this.callbackId = callbackId;

        BackgroundExecutor.getInstance().execute(this);

        // This immediate success only confirms the lookup was queued. The answer arrives later
        // through finishWithData.
        return buildResult(true, null);
    }

    @Override
    public void run() {

        try {
            String domainName = params4.getString("domainName");
            String serverIp = params4.getString("serverIp");
            String ipStr = DnsUtils.resolve(domainName, serverIp);

            // A null or blank answer and any exception both report the same failure text, as data
            // and as message.
            if (ipStr == null || ipStr.trim().length() == 0) {
                finishWithData(callbackId, false, "执行异常", "执行异常");
            } else {
                finishWithData(callbackId, true, ipStr, ipStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finishWithData(callbackId, false, "执行异常", "执行异常");
        }
    }

}
