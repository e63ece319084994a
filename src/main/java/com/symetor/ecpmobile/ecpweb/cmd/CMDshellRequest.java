/*
 * Sends an HTTP request described by the page on a background thread. It returns the status code,
 * the response headers and either the body or the error message as one JSON string under the given
 * eventId. execute stores the parameters and returns at once. run builds the headers and body,
 * picks the method from "type", calls the shared HTTP client without explicit timeouts, and
 * reports through finishWithData.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import task.BackgroundExecutor;

import app.files.JsonUtils;

import app.config.AppContext;

import net.HttpResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发送网络请求，返回状态码、响应头和响应数据
 */
public class CMDshellRequest extends BaseCommand implements Runnable {

    /**
     * Set by execute and read by run on the background thread, so each instance serves one
     * request.
     */
    private JSONObject params = null;

    /**
     * Joins multiple values of one response header with ";", e.g. ["a=1","b=2"] gives "a=1;b=2". A
     * one-element list is returned unchanged, and an empty list gives "".
     */
    private String joinHeaderValues(List<String> headerVal) {
        StringBuffer buffer = new StringBuffer();
        int count = headerVal.size();
        for (int i = 0; i < count; ++i) {
            buffer.append(headerVal.get(i));
            if (i < count - 1) {
                buffer.append(";");
            }
        }
        return buffer.toString();
    }

    @Override
    public JSONObject execute(JSONObject param, int requestId, String fromClassName) {
        this.params = param;

        BackgroundExecutor.getInstance().execute(this);
        return buildResult(true, null);
    }

    @Override
    public void run() {

        String eventId = JsonUtils.getString(params, "eventId");

        try {
            String url = JsonUtils.getString(params, "url");
            String type = JsonUtils.getString(params, "type");
            JSONObject header = params.getJSONObject("header");
            if(header == null) {
                header = params.getJSONObject("headers");
            }
            // "data" may be any JSON value; it is sent as its toString text, so an object is
            // serialized to JSON.
            Object requestData = params.get("data");

            byte[] body = null;
            String data = null;
            if (requestData != null) {
                data = requestData.toString();
            }
            Map<String, String> headers = new HashMap<>();
            // Defaults apply only when no headers are given, and headers with empty values are
            // skipped.
            if (header == null || header.size() == 0) {
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Accept", "application/json,text/javascript,*/*;q=0.01");
            } else {
                for (Object k : header.keySet()) {
                    String key = k.toString();
                    String value = header.getString(key);
                    if (! TextUtils.isEmpty(value)) {
                        headers.put(key, value);
                    }
                }
            }

            HttpResponse response = null;
            // The type is matched case-insensitively for get and post; any other value is passed
            // to the client unchanged as the method, with the body attached.
            if ("get".equalsIgnoreCase(type)) {
                response = AppContext.getInstance().getHttpClient().request(url, "get", null, headers);

            } else if ("post".equalsIgnoreCase(type)) {
                if (data != null)
                    body = data.getBytes("utf-8");
                response = AppContext.getInstance().getHttpClient().request(url, "post", body, headers);
            } else {
                if (data != null)
                    body = data.getBytes("utf-8");
                response = AppContext.getInstance().getHttpClient().request(url, type, body, headers);
            }

            JSONObject json = new JSONObject();
            // The status is sent as a string, e.g. "404".
            json.put("status", "" + response.getStatusCode());
            Map<String, List<String>> headerMap = response.getHeaders();
            JSONObject headerJsonObj = new JSONObject();
            if (headerMap != null) {
                for (String headerKey : headerMap.keySet()) {
                    List<String> headerValue = headerMap.get(headerKey);
                    if (headerValue != null) {
                        headerJsonObj.put(headerKey,
                                joinHeaderValues(headerValue));
                    }
                }
            }
            json.put("header", headerJsonObj);
            // Success here only selects "data" versus "errorMsg"; the callback below reports true
            // for any received response, including error statuses.
            if (response.isSuccessful()) {
                json.put("data", response.getBodyText());
            } else {
                json.put("errorMsg", response.getMessage());
            }
            String result = json.toString();

            finishWithData(eventId, true, result, result);

        } catch (Exception ex) {
            ex.printStackTrace();
            // Only exceptions report false, with a prefixed message and empty data.
            finishWithData(eventId, false, "网络请求异常:" + ex.getMessage(), "");
        }
    }
}
