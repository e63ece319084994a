/*
 * Reads the text of the first item on the system clipboard through the bridge activity and returns
 * it. Every other case returns failure with an empty string.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * 功能插件##诉求：操作系统剪切板的统一管理
 * 功能说明：获取剪切板
 */
public class CMDclipboardGet extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject params, final int callerId, final String callbackId) {
        ClipboardManager clipboard = (ClipboardManager)
                bridge.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard == null) {
            return buildResult(false, "");
        }

        ClipData clipData = clipboard.getPrimaryClip();
        // These guards make an empty clipboard, a clip with no items, or a first item without text
        // fail instead of throwing on a null.
        if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getText() != null) {

            String result = clipData.getItemAt(0).getText().toString();

            return buildResult(true, result);
        }

        return buildResult(false, "");
    }
}
