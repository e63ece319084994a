/*
 * Shares either text or an image file through the system chooser. execute reads type, text and
 * imgPath from the request. Type "text" goes to shareText and any other type goes to shareImage.
 * Empty inputs are rejected before any intent is built.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import app.files.AppUtil;
import app.files.JsonUtils;

import java.io.File;

/**<br>
 * 系统分享命令(支持图片、文字)<br>
 */
public class CMDsystemShare extends BaseCommand {

    private void shareImage(File imageFile) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, AppUtil.getUriForFile(ActivityProvider.getActivity(), imageFile));
        shareIntent = Intent.createChooser(shareIntent, "分享");
        ActivityProvider.getActivity().startActivity(shareIntent);
    }

    private void shareText(String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_TITLE, text);
        shareIntent = Intent.createChooser(shareIntent, "分享");
        ActivityProvider.getActivity().startActivity(shareIntent);
    }

    @Override
    public JSONObject execute(JSONObject joData, int webId, String eventId) {
        // A missing type defaults to text, so a request with only text still works. For example,
        // {type:"image"} without imgPath returns invalid args, and an image path that does not
        // exist returns file not exist.
        String type = JsonUtils.getStringOrDefault(joData, "type", "text");
        String text = JsonUtils.getStringOrDefault(joData, "text", "");
        String imgPath = JsonUtils.getStringOrDefault(joData, "imgPath", "");
        if (type.equals("text")) {
            if (text.equals("")) {
                return buildResult(false, "invalid args");
            } else {
                shareText(text);
            }
        } else {
            if (imgPath.equals("")) {
                return buildResult(false, "invalid args");
            } else {
                File imgFile = new File(imgPath);
                if (!imgFile.exists()) {
                    return buildResult(false, "file not exist");
                } else {
                    shareImage(imgFile);
                }
            }
        }
        return buildResult(true, "");
    }
}
