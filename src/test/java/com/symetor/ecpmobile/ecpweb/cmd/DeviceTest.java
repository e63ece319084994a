package com.symetor.ecpmobile.ecpweb.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.ecpweb.WebPage;
import com.symetor.ecpmobile.ecpweb.vc.gesture.CheckShapeGestureActivity;
import com.symetor.ecpmobile.ecpweb.vc.gesture.ShapeGestureSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.secure.CryptoUtils;
import cn.symetor.secapi.Light_Crypt;

/** Device identity, system integration, secure keyboard, gesture lock and fingerprint commands. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static JSONObject json(String s) {
        return JSON.parseObject(s);
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void identityCommandsReturnTheDevicesValues() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("AA:BB:CC:DD:EE:FF");
        shadowOf(wifi).setInetAddress(InetAddress.getByName("10.1.2.3"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        WebPage page = WebPage.open();

        assertEquals("AA:BB:CC:DD:EE:FF", json(page.prompt("getDeviceMac", "{}")).getString("result"));
        assertEquals("10.1.2.3", json(page.prompt("getDeviceIp", "{}")).getString("result"));
        JSONObject machine = JSON.parseArray(json(page.prompt("getMachineInfo", "{}")).getString("result")).getJSONObject(0);
        assertEquals("AA:BB:CC:DD:EE:FF10.1.2.3", machine.getString("MAC") + machine.getString("IP"));
        assertEquals("AABBCCDDEEFF1eb0ff08ee659e7ca83ec9f3", json(page.prompt("getUniqueNo", "{}")).getString("result"));
        page.prompt("getMblDevInfo", "{\"eventId\":\"mbl\"}");
        assertTrue(page.notifications().get(0).contains("\\\"mac\\\":\\\"AA:BB:CC:DD:EE:FF\\\""));
        String changed = json(page.prompt("getDeviceChangedUUID", "{}")).getString("result");
        assertTrue(changed.startsWith("AA:BB:CC:DD:EE:FF") && changed.length() == 48);
        assertFalse(changed.equals(json(page.prompt("getDeviceChangedUUID", "{}")).getString("result")));

        String uuid = json(json(page.prompt("getDeviceInfo", "{}")).getString("result")).getString("uniquNo");
        assertEquals(32, uuid.length());
        assertEquals(uuid + "1eb0", json(page.prompt("getDevicePhysicalId", "{}")).getString("result"));
        String fixed = json(page.prompt("getDeviceFixedUUID", "{}")).getString("result");
        assertEquals((uuid + Build.MODEL).substring(0, 36), fixed);
        assertEquals(fixed, json(page.prompt("getDeviceFixedUUID", "{}")).getString("result"));

        assertEquals(app.getPackageName(), json(page.prompt("getAppBundleId", "{}")).getString("result"));
        assertEquals("1.0", json(page.prompt("getLocalVersion", "{}")).getString("result"));
        assertEquals(Build.VERSION.RELEASE, json(json(page.prompt("getDeviceOS", "{}")).getString("result")).getString("version"));
        assertTrue(json(json(page.prompt("getShellVersionInfo", "{}")).getString("result")).containsKey("isRelease"));
    }

    @Test
    public void systemCommandsUseTheClipboardAndStartTheirIntents() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WebPage page = WebPage.open();
        page.prompt("clipboardSet", "{\"str\":\"复制的文字\"}");
        assertEquals("复制的文字", json(page.prompt("clipboardGet", "{}")).getString("result"));

        page.prompt("openBrowser", "{\"url\":\"https://example.org/a\"}");
        assertEquals("https://example.org/a", next().getDataString());
        page.prompt("openSysDail", "{\"telno\":\"10086\"}");
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL + " tel:10086", dial.getAction() + " " + dial.getDataString());
        page.prompt("sendSMS", "{\"tel\":\"10086\",\"content\":\"hi\"}");
        Intent sms = next();
        assertEquals("smsto:10086 hi", sms.getDataString() + " " + sms.getStringExtra("sms_body"));
        page.prompt("systemShare", "{\"type\":\"text\",\"text\":\"分享\"}");
        assertEquals("分享", ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        page.prompt("eSpaceIM", "{\"timestamp\":\"1\",\"toUser\":\"u\",\"key\":\"k\"}");
        byte[] sign = MessageDigest.getInstance("SHA-256").digest("eSpace://im?k&timestamp=1&toUser=u&noticeMode=2".getBytes("utf-8"));
        assertEquals("eSpace://im?timestamp=1&toUser=u&noticeMode=2&sign=" + CryptoUtils.toHex(sign).toLowerCase(), next().getDataString());
        page.prompt("callupAPPGeneral", "{\"appPackage\":\"com.no.such\",\"eventId\":\"call\"}");
        assertTrue(page.notifications().get(0).contains("'call',{\"result\":\"001\",\"success\":false}"));

        page.prompt("showAlertPop", "{\"title\":\"t\",\"message\":\"m\",\"confirmText\":\"好\",\"cancelText\":\"不\",\"eventId\":\"pop\"}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(page.notifications().get(0).contains("'pop',{\"result\":\"false\",\"success\":true}"));

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(amap);
        page.prompt("navigation", "{\"lat\":39.915,\"lon\":116.404,\"address\":\"天安门\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.amapButton).performClick();
        double[] gcj = CMDnavigation.convertCoordinate(39.915, 116.404);
        assertTrue(next().getDataString().startsWith("androidamap://route?sourceApplication=" + app.getPackageName() + "&sname=我的位置&dlat=" + gcj[0]));
        page.prompt("navigation", "{\"lat\":39.915,\"lon\":116.404,\"address\":\"天安门\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.baiduMapButton).performClick();
        page.notifications();
        assertEquals("您没安装百度地图，请安装后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badInputIsRefused() {
        WebPage page = WebPage.open();
        assertEquals("invalid args", json(page.prompt("systemShare", "{\"type\":\"text\"}")).getString("result"));
        assertEquals("file not exist", json(page.prompt("systemShare", "{\"type\":\"image\",\"imgPath\":\"/no/such.png\"}")).getString("result"));
        assertFalse(json(page.prompt("clearShape", "{}")).getBooleanValue("success"));
        assertFalse(json(page.prompt("inputKeyboardGetValue", "{}")).getBooleanValue("success"));
        page.prompt("inputKeyboardShow", "{\"inputID\":\"pwd\",\"encode\":true,\"keyLocalID\":\"11111111\",\"eventId\":\"kb\"}");
        page.prompt("createShape", "{\"eventId\":\"shape\"}");
        List<String> js = page.notifications();
        assertTrue(js.get(0).contains("'kb',{\"result\":\"缺失参数\",\"success\":false}"));
        assertTrue(js.get(1).contains("'shape',{\"result\":\"false\",\"success\":false}"));
    }

    @Test
    public void keysTypedOnThePopupComeBackFromGetValue() throws Exception {
        WebPage page = WebPage.open();
        page.prompt("inputKeyboardShow", "{\"inputID\":\"pwd\",\"eventId\":\"kb\"}");
        View keys = shadowOf(app).getLatestPopupWindow().getContentView();
        for (int id : new int[]{R.id.letterRow1Key1, R.id.charNumKey1, R.id.digitSwitch, R.id.digitKey7, R.id.digitDeleteKey, R.id.digitKey9}) {
            keys.findViewById(id).performClick();
        }
        assertEquals("q19", json(page.prompt("inputKeyboardGetValue", "{}")).getString("result"));
        keys.findViewById(R.id.doneKey).performClick();
        assertTrue(page.notifications().get(0).contains("'kb',{\"result\":\"q19\",\"success\":true}"));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

        page.prompt("inputKeyboardShow", "{\"inputID\":\"pwd\",\"encode\":true,\"keyLocalID\":\"11111111\",\"keyDestID\":\"22222222\"}");
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.letterRow2Key1).performClick();
        byte[] cipher = Base64.decode(json(page.prompt("inputKeyboardGetValue", "{}")).getString("result"), Base64.URL_SAFE);
        assertEquals("a", new String(Light_Crypt.cryptData(0, "11111111", "22222222", cipher), "utf-8"));
        page.prompt("inputKeyboardClose", "{}");
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    /** a finger drawn through the given points (1-9, rows from the top) of the gesture view */
    private static void draw(Activity activity, int... points) {
        View lock = activity.findViewById(R.id.S);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)] - 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (p % 3 * 2 + 1) * lock.getWidth() / 6f, (p / 3 * 2 + 1) * lock.getHeight() / 6f, 0));
        }
    }

    /** createShape for the user, then the pattern 1-2-3-6-9 drawn twice on the setting screen */
    private Activity createPattern(WebPage page, String user) {
        page.prompt("createShape", "{\"userid\":\"" + user + "\",\"eventId\":\"create\"}");
        Activity setting = Robolectric.buildActivity(ShapeGestureSettingActivity.class, next()).setup().get();
        draw(setting, 1, 2, 3, 6, 9);
        draw(setting, 1, 2, 3, 6, 9);
        return setting;
    }

    @Test
    public void aPatternDrawnTwiceIsStoredThenCheckedWrongAndRight() {
        WebPage page = WebPage.open();
        Activity setting = createPattern(page, "u1");
        assertTrue(page.notifications().get(0).contains("'create',{\"result\":\"success\",\"success\":true}"));
        assertTrue(setting.isFinishing());
        assertEquals("true", json(page.prompt("isShapeSet", "{\"userid\":\"u1\"}")).getString("result"));

        page.prompt("checkShape", "{\"userid\":\"u1\",\"eventId\":\"check\"}");
        Activity check = Robolectric.buildActivity(CheckShapeGestureActivity.class, next()).setup().get();
        draw(check, 1, 4, 7, 8, 9);
        assertEquals("手势密码错误，还可以输入3次", ((TextView) check.findViewById(R.id.T)).getText().toString());
        assertTrue(page.notifications().isEmpty());
        draw(check, 1, 2, 3, 6, 9);
        assertTrue(page.notifications().get(0).contains("'check',{\"result\":\"success\",\"success\":true}"));
    }

    @Test
    public void fourWrongOldPatternsWhenChangingClearTheStoredOne() {
        WebPage page = WebPage.open();
        createPattern(page, "u2");
        page.notifications();
        page.prompt("changeShape", "{\"userid\":\"u2\",\"eventId\":\"change\"}");
        Activity change = Robolectric.buildActivity(ShapeGestureSettingActivity.class, next()).setup().get();
        for (int i = 0; i < 4; i++) {
            draw(change, 1, 4, 7, 8, 9);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(String.join("\n", page.notifications()).contains("'change',{\"result\":\"fail\",\"success\":false}"));
        assertEquals("false", json(page.prompt("isShapeSet", "{\"userid\":\"u2\"}")).getString("result"));
    }

    @Test
    public void theFingerprintViewReportsAMatchAndAFailure() {
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        WebPage page = WebPage.open();
        assertFalse(json(page.prompt("isDeviceFingerPrintSupported", "{}")).getBooleanValue("success"));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        assertTrue(json(page.prompt("isFingerPrintRegistered", "{}")).getBooleanValue("success"));

        page.prompt("openFingerprintUI", "{\"eventId\":\"fp1\"}");
        sensor.authenticationSucceeds();
        assertTrue(page.notifications().get(0).contains("'fp1',{\"result\":\"指纹验证成功\",\"success\":true}"));
        page.prompt("openFingerprintUI", "{\"eventId\":\"fp2\"}");
        List<String> js = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            sensor.authenticationFails();
            js.addAll(page.notifications());
        }
        assertEquals(1, js.size());
        assertTrue(js.get(0).contains("'fp2',{\"result\":\"验证错误次数过多，指纹登录功能关闭\",\"success\":false}"));
    }
}
