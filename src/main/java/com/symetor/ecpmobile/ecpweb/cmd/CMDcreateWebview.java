/*
 * Announces a new webview. It stamps the request with the creator's web id and a webview id from
 * the bridge, notifies id 0 with the "_sys_webview_create_" key, then notifies its own session.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

public class CMDcreateWebview extends BaseCommand {

    // 创建 webview
    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {

        // 为 webview 加入创建者的 webId
        params.put("creatorID", webSession.getWebId());
        // 获取 webview 的id
        params.put("webviewID", bridge.getCode(params));

        // 通知 自己 和 系统管理进程 webview创建成功
        int myWebId = webSession.getWebId();

        // 通知系统管理进程
        bridge.onPermissionResult(0, new String[]{"_sys_webview_create_", "1", params.toString(), ""});

        // 对自己的进程进行逻辑处理
        bridge.onPermissionResult(myWebId, new String[]{callbackId, "1", params.toString(), ""});

        // The returned string equals the payload sent to both listeners. params was changed in
        // place, so the caller's object also gains creatorID and webviewID.
        return buildResult(true, params.toString());
    }
}
