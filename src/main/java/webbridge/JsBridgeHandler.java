/*
 * Contract for a bridge handler: execute gets a context, JSON parameters, a webview and a response
 * token; release frees its resources.
 */
package webbridge;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpweb.view.ECPWebview;

public interface JsBridgeHandler
{

    /**
     * 释放资源
     */
    void release();

    /**
     * 逻辑处理
     *
     * @param context       上下文信息
     * @param webview       webview
     */
    void execute(Context context, JSONObject params, ECPWebview webview,
                 String responseToken);

}
