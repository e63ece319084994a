/*
 * Launches a WeChat mini program through the WeChat handler registered with ShareManager and
 * reports whether sendReq accepted the request; any exception becomes a failure carrying its
 * message.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import share.ShareManager;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecp.wxapi.ECPWXShare;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import app.files.JsonUtils;

public class CMDopenWXMiniProgram extends BaseCommand {

    private String miniProgramId;
    private String miniProgramPath;
    private int   miniProgramType;

    @Override
    public JSONObject execute(JSONObject params, int webId, String eventId) {
        try {

            JsonUtils.getString(params, "WXminiProgramUserName");
            // The fields hold only the latest request's values, and each call reassigns all three
            // before building the request.
            miniProgramId = JsonUtils.getString(params, "WXminiProgramID");
            miniProgramPath = JsonUtils.getString(params, "WXminiProgramURL");
            miniProgramType = JsonUtils.getIntegerOrDefault(params,"WXminiprogramType",0);

            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = miniProgramId;
            req.path = miniProgramPath;
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            // Only the caller's WXminiprogramType, 0 when absent, reaches sendReq, since this
            // assignment replaces the one just above.
            req.miniprogramType = miniProgramType;
            return buildResult(ShareManager.getInstance().getHandler(ECPWXShare.class).getWxAPI().sendReq(req),"");
        } catch (Exception e) {
           return buildResult(false,e.getMessage());
        }
    }

}
