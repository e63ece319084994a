/*
 * Returns the absolute path of the application directory from AppContext with a trailing separator
 * appended, so callers can add a file name directly.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.config.AppContext;

import java.io.File;

/**
 * [获取应用根目录]
 */
public class CMDgetAppFolder extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject jsonObject, int id, String eventId) {
        return buildResult(true, AppContext.get().getAppDir().getAbsolutePath() + File.separator);
    }
}
