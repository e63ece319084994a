/*
 * Drives the permission screens through the web page's prompt bridge and checks the consent
 * screen. The first test opens the manager with systemPermissionManage and follows the location
 * row to the request screen. It confirms the explanation dialog, simulates a grant and checks that
 * both screens refresh; the manager re-reads its state only after a pause and resume. It then
 * checks that systemPermissionManageLocation opens the request screen directly for location. The
 * second test checks that agreeing stores isPrivact and closes the screen.
 */
package com.symetor.ecpmobile.drs.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.drs.vc.privact.PrivactActivity;
import com.symetor.ecpmobile.ecpweb.WebPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppContext;

/** The permission screens opened by systemPermissionManage(Location), and the consent screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both location permissions are granted together, matching the two-element request the screen
     * is expected to make.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Reads a TextView's current text; a ClassCastException follows if the id names another view
     * type.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void permissionScreensShowTheStateAndRequestAGroup() {
        WebPage page = WebPage.open();
        page.prompt("systemPermissionManage", "{}");
        // The prompt only records a start intent, so the activity is built from that intent by
        // hand.
        ActivityController<SystemPermissionManagerActivity> manager = Robolectric.buildActivity(SystemPermissionManagerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("未允许", text(manager.get(), R.id.location_status));
        manager.get().findViewById(R.id.rl_location).performClick();
        Activity request = Robolectric.buildActivity(PermissionRequestActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("不允许访问位置信息权限", text(request, R.id.title_name));

        request.findViewById(R.id.bt_done).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending looper and worker tasks so the request made after the dialog button is
        // recorded before it is read.
        WebPage.settle();
        assertEquals(2, shadowOf(request).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(app).grantPermissions(LOCATION);
        // Request code 1 and two zeros (PERMISSION_GRANTED) hand the grant to the screen by
        // calling its callback directly.
        request.onRequestPermissionsResult(1, LOCATION, new int[]{0, 0});
        assertEquals("允许访问位置信息权限", text(request, R.id.title_name));
        assertEquals("管理位置信息权限", text(request, R.id.bt_done));
        // A pause then resume makes the manager read the permission state again.
        manager.pause().resume();
        assertEquals("已允许", text(manager.get(), R.id.location_status));

        page.prompt("systemPermissionManageLocation", "{}");
        Intent location = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName() + " 位置信息", location.getComponent().getClassName() + " " + location.getStringExtra("permissionName"));
    }

    @Test
    public void consentIsRecordedWhereTheSplashReadsIt() {
        Activity privact = Robolectric.buildActivity(PrivactActivity.class).setup().get();
        privact.findViewById(R.id.bt_ok).performClick();
        assertTrue(AppContext.getInstance().getSettings().getJavaBoolean("isPrivact", false));
        assertTrue(privact.isFinishing());
    }
}
