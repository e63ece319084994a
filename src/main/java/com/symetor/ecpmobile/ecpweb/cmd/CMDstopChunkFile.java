/*
 * Stops the ChunkFileManager transfer with fixed arguments, ignoring the request parameters, and
 * always reports success with an empty message.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpbase.base.ChunkFileManager;

public class CMDstopChunkFile extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject param, int requestId, String fromClassName) {
        ChunkFileManager.getInstance().stopTransfer(true, 0, 91254);
        return buildResult(true, "");
    }
}
