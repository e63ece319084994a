/*
 * Builds WeChat Open SDK share messages and sends them either to a chat or to the Moments
 * timeline. A single IWXAPI, created and registered in the constructor, serves every call. Each
 * public send method wraps its payload in a media object. message() then adds the title, the
 * description and a thumbnail, and send() wraps the message in a request whose scene follows the
 * session flag. Every send method returns the boolean from sendReq.
 */
package com.symetor.ecpmobile.ecp.wxapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享：消息发到会话(session)或朋友圈
 */
public class ECPWXShare {
    /**
     * Created once per instance with the app id read from resources, and every send goes through
     * it.
     */
    private final IWXAPI wxAPI;

    public ECPWXShare() {
        // Uses the application-wide context rather than any activity passed to the send methods.
        Context context = ECPBaseApplication.getInstance();
        String appId = context.getString(R.string.wx_app_id);
        wxAPI = WXAPIFactory.createWXAPI(context, appId, true);
        wxAPI.registerApp(appId);
    }

    public IWXAPI getWxAPI() {
        return wxAPI;
    }

    public boolean sendText(Activity activity, boolean session, String text) {
        // Text messages carry no thumbnail, and the text itself also serves as the description.
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
        msg.description = text;
        return send(msg, session);
    }

    /** image: 本地图片路径 */
    public boolean sendPicture(Activity activity, boolean session, String image, Bitmap bitmap, String title, String description) {
        // A given bitmap is sent as image data. Otherwise the object points at the local file
        // path. The same bitmap or file also becomes the thumbnail.
        WXImageObject imageObject = bitmap != null ? new WXImageObject(bitmap) : new WXImageObject();
        if (bitmap == null) {
            imageObject.imagePath = image;
        }
        return send(message(imageObject, image, bitmap, title, description), session);
    }

    public boolean sendVoice(Activity activity, boolean session, String musicUrl, String image, Bitmap bitmap, String title, String description) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = musicUrl;
        return send(message(music, image, bitmap, title, description), session);
    }

    public boolean sendVideo(Activity activity, boolean session, String videoUrl, String image, Bitmap bitmap, String title, String description) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;
        return send(message(video, image, bitmap, title, description), session);
    }

    public boolean sendUrl(Activity activity, boolean session, String url, String image, Bitmap bitmap, String title, String description) {
        return send(message(new WXWebpageObject(url), image, bitmap, title, description), session);
    }

    /** 缩略图取bitmap，没有时取本地图片image */
    private WXMediaMessage message(WXMediaMessage.IMediaObject object, String image, Bitmap bitmap, String title, String description) {
        WXMediaMessage msg = new WXMediaMessage(object);
        msg.title = title;
        msg.description = description;
        // The thumbnail comes from the bitmap when there is one. Otherwise it is the decoded file
        // at image, or nothing if image is empty or the file cannot be decoded.
        Bitmap thumb = bitmap != null || TextUtils.isEmpty(image) ? bitmap : BitmapFactory.decodeFile(image);
        if (thumb != null) {
            // Scaled to exactly 150x150 with filtering, so a non-square image is stretched.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 150, 150, true));
        }
        return msg;
    }

    private boolean send(WXMediaMessage msg, boolean session) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = session ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        return wxAPI.sendReq(req);
    }
}
