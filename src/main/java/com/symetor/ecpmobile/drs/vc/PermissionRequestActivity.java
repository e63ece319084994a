/*
 * Screen that shows whether one permission, or a semicolon-joined group, is granted. init reads
 * the permission string, display name and usage text from the intent, then refreshPermissionState
 * writes the status line and the button label. A click branches on that label: it requests
 * permissions when the label reads 允许访问 and otherwise opens system settings. A request result
 * triggers another refresh.
 */
package com.symetor.ecpmobile.drs.vc;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;
import com.symetor.ecpmobile.ecpbase.base.BaseCommonHeaderActivity;

import app.files.PermissionHelper;

import java.util.Arrays;

public class PermissionRequestActivity extends BaseCommonHeaderActivity {


    /**
     * Required intent extra: contains and split are called on it directly, so a null value throws
     * NullPointerException.
     */
    private String permission;
    private String permissionName;
    private String permissionUseDesc;
    private TextView doneButton;
    private TextView titleName;
    private TextView titleDesc;

    @Override
    protected void findViews() {
        doneButton = getViewById(R.id.bt_done);
        titleName = getViewById(R.id.title_name);
        titleDesc = getViewById(R.id.title_desc);
    }

    @Override
    protected void init() {
        super.init();
        Intent intent = getIntent();
        permission = intent.getStringExtra("permission");
        permissionName = intent.getStringExtra("permissionName");
        permissionUseDesc = intent.getStringExtra("permissionUseDesc");
        setHeaderTitle(permissionName + "权限");
        titleDesc.setText(permissionUseDesc);
        refreshPermissionState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        refreshPermissionState();
    }

    /**
     * Adds nothing, so returning from settings does not redraw the state; only init and a request
     * result do.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void refreshPermissionState() {
        boolean result;
        // Example: "A;B" with A granted and B denied gives true & true & false = false. The
        // non-short-circuit &= checks every entry.
        if (permission.contains(";")) {
            String[] perms = permission.split(";");
            result = true;
            for (String perm : perms) {
                result &= PermissionHelper.hasPermission(this, perm);
            }
        } else {
            result = PermissionHelper.hasPermission(this, permission);
        }
        titleName.setText((result ? "允许访问" : "不允许访问") + permissionName + "权限");
        // The label doubles as state, because onViewClick compares it with 允许访问, so both literals
        // must change together.
        doneButton.setText(result ? "管理" + permissionName + "权限" : "允许访问");
    }

    @Override
    protected void onViewClick(View v, int id) {
        if (id == R.id.common_header_back) {
            finish();
        } else if (id == R.id.bt_done) {
            if ("允许访问".equals(doneButton.getText())) {
                // A single permission splits into a one-element array, so one request path serves
                // both cases.
                String[] perms = permission.split(";");
                PermissionHelper.requestPermissionsWithMessage(this, Arrays.asList(perms), 1, PermissionHelper.buildPermissionMessage(Arrays.asList(perms)));
            } else {
                PermissionHelper.jumpToPermissionSettings(this, ECPBaseApplication.getInstance().getPackageName());
            }
        }
    }

    @Override
    protected void setListeners() {
        setViewOnClickListener(R.id.bt_done);
        setViewOnClickListener(R.id.common_header_back);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_req_permission;
    }

}
