/*
 * Covers the app's start from the splash activity. The first test checks what the application set
 * up on start (the LocationInfo table and a bus session). It then walks the splash: the delayed
 * privacy popup, agreeing, the storage explanation dialog and the permission request. Even with
 * storage denied, the splash is expected to start the web activity on the login page and finish.
 * The second test lets the device check run and expects a warning toast, then the splash finishing
 * three seconds later. notYetAgreed resets consent before each test so the popup appears.
 */
package com.symetor.ecpmobile.drs.vc;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.ecpbase.base.ChunkFileManager;
import com.symetor.ecpmobile.ecpweb.vc.ECPWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.config.AppContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpineTest {

    @Before
    public void notYetAgreed() {
        // AppContext is one static per class loader; an earlier test may have stored consent
        AppContext.getInstance().getSettings().putJavaBoolean("isPrivact", false);
    }

    /** APP starts the SDK; the splash shows the privacy popup; agree, then the storage request, leads to the login page. */
    @Test
    public void startShowsPrivacyThenAgreeOpensLogin() throws Exception {
        // APP.onCreate: the database is open with the LocationInfo table, the bus runs
        assertEquals(1, AppContext.getInstance().getDbAccess()
                .query("select name from sqlite_master where type='table' and name=?", "LocationInfo").size());
        assertNotNull(ChunkFileManager.getInstance().getCurrentSession());

        ActivityController<SplashVC> controller = Robolectric.buildActivity(SplashVC.class).setup();
        SplashVC splash = controller.get();
        // Advances the looper clock 600 ms so tasks posted with a delay run; the popup is expected
        // to be showing afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView notice = popup.getContentView().findViewById(R.id.tv_notice);
        assertTrue(notice.getText().toString().contains("《个人信息保护政策》"));

        popup.getContentView().findViewById(R.id.tv_agree).performClick();
        assertTrue(AppContext.getInstance().getSettings().getJavaBoolean("isPrivact", false));
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the dialog button posted, so the permission request is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Both permissions are denied; the test expects the start to continue to the web activity
        // regardless.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ECPWebActivity.class.getName(), next.getComponent().getClassName());
        // The webData extra is a JSON string; its url field must equal the login page.
        assertEquals("https://portal.example/index.html#/login", JSON.parseObject(next.getStringExtra("webData")).getString("url"));
        assertTrue(splash.isFinishing());
    }

    /** The device check stays in force: under Robolectric its root/debug/tamper group trips, so the app is closed after 3 s. */
    @Test
    public void deviceCheckStopsTheStartUnderRobolectric() throws Exception {
        SplashVC splash = Robolectric.buildActivity(SplashVC.class).setup().get();
        // Wall-clock deadline: the toast may come from work on other threads, so the loop sleeps
        // in real time and idles the looper every 50 ms to run what was posted, giving up after 30
        // s.
        long end = System.currentTimeMillis() + 30000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("检测到您的设备处于非安全状态"));
        // The close is expected after 3 s of looper time, not wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(splash.isFinishing());
    }
}
