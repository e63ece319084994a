/*
 * Performs an HTTP GET or POST described by the request on a background thread and delivers the
 * response body to the page under the given eventId. execute only stores the parameters and
 * returns an immediate success. run builds the headers, timeout and body, calls the shared HTTP
 * client, and reports through finishWithData or finish2.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import task.BackgroundExecutor;

import app.files.JsonUtils;

import app.config.AppContext;

import net.HttpResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：发送http请求<br/>
 * <p>接口参数JSONObject param = {<br/>
     “url” ： 请求地址，<br/>
     “timeOut” : 请求超时时间，小于1000时按秒处理，非必填<br/>
     “data” ： 请求数据(String),  非必填<br/>
     “post” ： true/false,    post or get,<br/>
     “header”/“headers” : 请求头，非必填<br/>
     “eventId” : 触发事件id<br/>
   }<br/>
 * </p>
 */
public class CMDsendhttp extends BaseCommand implements Runnable {

    /**
     * Written by execute and read by run on the background thread; one instance handles one
     * request.
     */
    private JSONObject params;

    @Override
    public JSONObject execute(JSONObject param, int fromReqId, String fromClassName) {
        this.params = param;

        BackgroundExecutor.getInstance().execute(this);
        return buildResult(true, null);
    }

    @Override
    public void run() {
        String url = JsonUtils.getString(params, "url");
        String data = JsonUtils.getString(params, "data");
        boolean post = JsonUtils.getBoolean(params,"post");
        // "header" wins over "headers"; the second is read only when the first is absent.
        JSONObject header = params.getJSONObject("header");
        if(header == null) {
            header = params.getJSONObject("headers");
        }
        int timeOut = JsonUtils.getIntegerOrDefault(params,"timeOut", 20 * 1000);
        // 小于1000时按秒处理
        if (timeOut < 1000) timeOut = timeOut * 1000;

        String eventId = JsonUtils.getString(params,"eventId");

        try {
            byte[] body = null;
            Map<String, String> headers = new HashMap<>();
            // With no caller headers, a form-encoded Content-Type and a JSON-preferring Accept are
            // used; once any header is supplied, neither default is added.
            if (header == null || header.size() == 0) {
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Accept", "application/json,text/javascript,*/*;q=0.01");
            } else {
                for (Object k : header.keySet()) {
                    String key = k.toString();
                    String value = header.getString(key);
                    // Headers with empty or null values are dropped.
                    if (! TextUtils.isEmpty(value)) {
                        headers.put(key, value);
                    }
                }
            }
            HttpResponse response = null;

            if (post) {
                // The body is sent as UTF-8 bytes; a GET never sends "data".
                if (data != null)
                    body = data.getBytes("utf-8");
                // The same timeout value is passed for all three timeout arguments.
                response = AppContext.getInstance().getHttpClient().request(url, "post", body,
                        headers, null, timeOut, timeOut, timeOut);
            } else {
                response = AppContext.getInstance().getHttpClient().request(url, "get", null,
                        headers, null, timeOut, timeOut, timeOut);
            }

            if (response.isSuccessful()) {
                String result = response.getBodyText();
                finishWithData(eventId, true, result, result);
            } else {
                // A non-successful response reports failure with empty text, so the page sees
                // neither the status code nor the error body.
                finishWithData(eventId, false, "", "");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Exceptions, including network errors, report failure through finish2 with a null
            // message.
            finish2(eventId, false, null);
        }
    }
}
