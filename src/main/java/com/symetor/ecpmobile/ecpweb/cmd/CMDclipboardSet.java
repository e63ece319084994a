/*
 * Replaces the system clipboard content with the plain text from the str parameter, using the
 * bridge activity's clipboard service.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import app.files.JsonUtils;

/**
 * 功能插件##诉求：操作系统剪切板的统一管理
 * 功能说明：设置（覆盖）剪切板
 */
public class CMDclipboardSet extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {
        ClipboardManager clipboard = (ClipboardManager)
                bridge.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        // Without a clipboard service the call fails and the clipboard is left unchanged.
        if (clipboard == null) {
            return buildResult(false, "");
        }

        String str = JsonUtils.getString(params, "str");

        // The clip is labelled "text", and the previous clipboard content is overwritten rather
        // than added to.
        ClipData clip = ClipData.newPlainText("text", str);
        clipboard.setPrimaryClip(clip);

        return buildResult(true, "");
    }
}
