/*
 * Checks the sharing and risk-reporting commands against the real SDKs inside Robolectric. A fake
 * WeChat package is installed when the SDK should accept a request and left out when it should
 * refuse. The risk SDK's static user data is read back after configuration. Each test opens its
 * own page and calls commands synchronously through prompt, reading success from the JSON it
 * returns.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.alibaba.fastjson.JSON;
import com.bangcle.everisk.core.RiskStubAPI;
import com.symetor.ecpmobile.ecpweb.WebPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Reads the success flag from a command's JSON answer; a missing flag reads as false.
     */
    private static boolean success(String json) {
        return JSON.parseObject(json).getBooleanValue("success");
    }

    @Test
    public void shareToAppHandsTheMessageToWeChat() throws Exception {
        // WeChat as the SDK recognises it: its package, signed with the signature the SDK checks
        Application app = RuntimeEnvironment.getApplication();
        // The SDK's own signature constant is read by reflection, so the installed package passes
        // the SDK's signature check.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wechat);

        WebPage page = WebPage.open();
        assertTrue(success(page.prompt("shareToAPP", "{\"shareType\":\"WXSceneTimeline\",\"msgType\":\"text\",\"msg\":\"hello\"}")));
        Intent sent = shadowOf(app).getNextStartedActivity();
        // Other activities may be started first, so started intents are skipped until one targets
        // WeChat.
        while (!"com.tencent.mm".equals(sent.getComponent().getPackageName())) {
            sent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("hello", sent.getStringExtra("_wxtextobject_text"));
        // WXSceneTimeline is sent as scene 1.
        assertEquals(1, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void withoutWeChatTheRequestsAreRefused() {
        WebPage page = WebPage.open();
        // shareToAPP still reports success when WeChat is missing, while openWXMiniProgram reports
        // failure; the SDK logs one signature-check failure for each request.
        assertTrue(success(page.prompt("shareToAPP", "{\"shareType\":\"WXSceneSession\",\"msgType\":\"text\",\"msg\":\"hello\"}")));
        assertEquals(false, success(page.prompt("openWXMiniProgram", "{\"WXminiProgramID\":\"gh_1\",\"WXminiProgramURL\":\"pages/a\"}")));
        assertEquals(2, ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(log -> log.msg.equals("sendReq failed for wechat app signature check failed")).count());
    }

    @Test
    public void securitySeekerConfigHandsUserDataToRiskSdk() {
        WebPage page = WebPage.open();
        assertTrue(success(page.prompt("securitySeekerConfig", "{\"userid\":\"110101199001011234\",\"phone\":\"13800000000\",\"eventId\":\"risk\"}")));
        // prompt answers success at once, while the notification for event risk carries the SDK's
        // own result, here false.
        assertEquals("[javascript:PJF.shellNotify('risk',{\"result\":\"{\\\"success\\\":false}\",\"success\":false})]", page.notifications().toString());
        // The userid value is handed to the risk SDK under id_card, next to phone.
        assertEquals("{\"phone\":\"13800000000\",\"id_card\":\"110101199001011234\"}", RiskStubAPI.extraUserData.toString());
    }
}
