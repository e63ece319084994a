/*
 * Shares a message through the ECPWXShare handler of ShareManager, choosing the send method by
 * "msgType" and the target scene by "shareType". For "text" the "msg" value is sent as is. For the
 * other types, "msg" is parsed as a JSON object whose fields feed the handler call. The call runs
 * synchronously on the bridge's activity and returns success once the handler returns, or failure
 * with the exception message if parsing or sending throws.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import share.ShareManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecp.wxapi.ECPWXShare;

import app.files.JsonUtils;

public class CMDshareToAPP extends BaseCommand {
    @Override
    public JSONObject execute(JSONObject param, int fromReqId, String fromClassName) {
        String shareType = JsonUtils.getString(param, "shareType");
        String msgType = JsonUtils.getString(param, "msgType");
        String msg = JsonUtils.getString(param, "msg");
        // Defaults to the session scene: only "WXSceneTimeline" turns it off, so a missing or
        // unknown shareType behaves like "WXSceneSession".
        boolean shareToSession = true;
        if ("WXSceneSession".equals(shareType)) {
            shareToSession = true;
        } else if ("WXSceneTimeline".equals(shareType)) {
            shareToSession = false;
        }
        if ("text".equals(msgType)) {
            try {
                ShareManager.getInstance().getHandler(ECPWXShare.class).sendText(bridge.getActivity(), shareToSession, msg);
            } catch (Exception e) {
                e.printStackTrace();
                return buildResult(false, e.getMessage());
            }
        } else if ("picture".equals(msgType)) {
            try {
                // A "msg" that is not valid JSON makes parseObject throw, and that is returned as
                // a failure message.
                JSONObject jsonMsg = JSON.parseObject(msg);
                String content = JsonUtils.getString(jsonMsg, "content");
                // Only the picture branch defaults a missing "image" to an empty string; the other
                // branches pass on whatever JsonUtils.getString returns.
                String image = JsonUtils.getStringOrDefault(jsonMsg, "image", "");
                ShareManager.getInstance().getHandler(ECPWXShare.class).sendPicture(bridge.getActivity(), shareToSession, image, null, "", content);
            } catch (Exception e) {
                e.printStackTrace();
                return buildResult(false, e.getMessage());
            }
        } else if ("voice".equals(msgType)) {
            try {
                JSONObject jsonMsg = JSON.parseObject(msg);
                String title = JsonUtils.getString(jsonMsg, "title");
                String content = JsonUtils.getString(jsonMsg, "content");
                String image = JsonUtils.getString(jsonMsg, "image");
                String musicUrl = JsonUtils.getString(jsonMsg, "musicUrl");
                // The argument order differs from the JSON field order: the media URL comes first,
                // then image, then title and content.
                ShareManager.getInstance().getHandler(ECPWXShare.class).sendVoice(bridge.getActivity(), shareToSession, musicUrl, image, null, title, content);
            } catch (Exception e) {
                e.printStackTrace();
                return buildResult(false, e.getMessage());
            }
        } else if ("video".equals(msgType)) {
            try {
                JSONObject jsonMsg = JSON.parseObject(msg);
                String title = JsonUtils.getString(jsonMsg, "title");
                String content = JsonUtils.getString(jsonMsg, "content");
                String image = JsonUtils.getString(jsonMsg, "image");
                String videoUrl = JsonUtils.getString(jsonMsg, "videoUrl");
                ShareManager.getInstance().getHandler(ECPWXShare.class).sendVideo(bridge.getActivity(), shareToSession, videoUrl, image, null, title, content);
            } catch (Exception e) {
                e.printStackTrace();
                return buildResult(false, e.getMessage());
            }
        } else if ("url".equals(msgType)) {
            try {
                JSONObject jsonMsg = JSON.parseObject(msg);
                String title = JsonUtils.getString(jsonMsg, "title");
                String content = JsonUtils.getString(jsonMsg, "content");
                String image = JsonUtils.getString(jsonMsg, "image");
                String url = JsonUtils.getString(jsonMsg, "url");
                ShareManager.getInstance().getHandler(ECPWXShare.class).sendUrl(bridge.getActivity(), shareToSession, url, image, null,title, content);
            } catch (Exception e) {
                e.printStackTrace();
                return buildResult(false, e.getMessage());
            }
        } else {
            // Any msgType other than text, picture, voice, video or url fails with an empty
            // message without calling the handler.
            return buildResult(false, "");
        }

        return buildResult(true, "");
    }
}
