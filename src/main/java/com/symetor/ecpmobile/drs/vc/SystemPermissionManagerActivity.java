/*
 * Shows whether five groups of runtime permissions (files and album, device info, microphone,
 * camera, location) are granted, and lets the user open a request screen for each one. On every
 * onResume it re-checks the permissions through PermissionHelper and rewrites each status view's
 * text and color. A tap on a row goes through onViewClick to startPermissionRequest, which starts
 * PermissionRequestActivity with the permission name(s), a display name and a usage description.
 * The five status fields are filled by findViews and must be set before onResume touches them, or
 * setText would hit null.
 */
package com.symetor.ecpmobile.drs.vc;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;
import com.symetor.ecpmobile.ecpbase.base.ECPBaseVC;

import app.files.AppUtil;
import app.files.IntentUtils;
import app.files.PermissionHelper;

public class SystemPermissionManagerActivity extends ECPBaseVC {
    private TextView fileStatusView;//文件和相册
    private TextView deviceInfoStatusView;//设备信息
    private TextView audioStatusView;//麦克风
    private TextView cameraStatusView;//相机
    private TextView locationStatusView;//地理位置

    /**
     * Packs the three strings into a Bundle under the keys "permission", "permissionName" and
     * "permissionUseDesc", so PermissionRequestActivity must read those exact keys. The permission
     * string may hold several names joined by ';'. For the file row it is
     * "android.permission.WRITE_EXTERNAL_STORAGE;android.permission.READ_EXTERNAL_STORAGE".
     */
    public void startPermissionRequest( String permission, String permissionName, String permissionUseDesc){
        Bundle bundle = new Bundle();
        bundle.putString("permission",permission);
        bundle.putString("permissionName",permissionName);
        bundle.putString("permissionUseDesc",permissionUseDesc);
        IntentUtils.startActivity(this, PermissionRequestActivity.class,bundle);
    }

    @Override
    protected void findViews() {
        // Each id must exist in activity_permission_manage and refer to a TextView, or the cast
        // fails at runtime.
        fileStatusView = (TextView) getViewById(R.id.file_status);
        deviceInfoStatusView = (TextView) getViewById(R.id.deviceInfo_status);
        audioStatusView = (TextView) getViewById(R.id.audio_status);
        cameraStatusView = (TextView) getViewById(R.id.camera_status);
        locationStatusView = (TextView) getViewById(R.id.location_status);
    }

    @Override
    protected void init() {
        // Tints the status bar with the header color so it matches the common header; the title
        // text is written as Unicode escapes.
        AppUtil.setStatusBarColor(this, getResources().getColor(R.color.base_headerColor));
        TextView title = (TextView) findViewById(R.id.common_header_title);
        title.setText("\u7cfb\u7edf\u6743\u9650\u7ba1\u7406");


    }

    @Override
    protected void onResume() {
        // The check runs on every resume, not only once in init, so the labels show the new state
        // when the user comes back from PermissionRequestActivity or the system settings page.
        super.onResume();
        // The file row counts as granted only when both write and read storage are held. If either
        // one is missing, the row shows the not-granted text in the accent color.
        if(PermissionHelper.hasPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionHelper.hasPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)){
            // A granted row uses the gray text color, while a row that is not granted uses
            // colorAccent so it stands out; all five rows follow this pattern.
            fileStatusView.setText("\u5df2\u5141\u8bb8");
            fileStatusView.setTextColor(getColor(R.color.text_color_gray));
        }else{
            fileStatusView.setText("\u672a\u5141\u8bb8");
            fileStatusView.setTextColor(getColor(R.color.colorAccent));
        }

        if(PermissionHelper.hasPermission(this,Manifest.permission.READ_PHONE_STATE)){
            deviceInfoStatusView.setText("\u5df2\u5141\u8bb8");
            deviceInfoStatusView.setTextColor(getColor(R.color.text_color_gray));
        }else{
            deviceInfoStatusView.setText("\u672a\u5141\u8bb8");
            deviceInfoStatusView.setTextColor(getColor(R.color.colorAccent));
        }

        if(PermissionHelper.hasPermission(this,Manifest.permission.RECORD_AUDIO)){
            audioStatusView.setText("\u5df2\u5141\u8bb8");
            audioStatusView.setTextColor(getColor(R.color.text_color_gray));
        }else{
            audioStatusView.setText("\u672a\u5141\u8bb8");
            audioStatusView.setTextColor(getColor(R.color.colorAccent));
        }

        if(PermissionHelper.hasPermission(this,Manifest.permission.CAMERA)){
            cameraStatusView.setText("\u5df2\u5141\u8bb8");
            cameraStatusView.setTextColor(getColor(R.color.text_color_gray));
        }else{
            cameraStatusView.setText("\u672a\u5141\u8bb8");
            cameraStatusView.setTextColor(getColor(R.color.colorAccent));
        }

        // As with files, location shows as granted only if both fine and coarse location are held.
        if(PermissionHelper.hasPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionHelper.hasPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)){
            locationStatusView.setText("\u5df2\u5141\u8bb8");
            locationStatusView.setTextColor(getColor(R.color.text_color_gray));
        }else{
            locationStatusView.setText("\u672a\u5141\u8bb8");
            locationStatusView.setTextColor(getColor(R.color.colorAccent));
        }
    }
    @Override
    public void onViewClick(View view, int viewId) {
        // Every id registered in setListeners has its own case here. The default branch therefore
        // runs only for click ids that reach this method without a case, and it opens the app's
        // system permission settings page instead of the request screen.
        switch (viewId) {
            case R.id.common_header_back:
                finish();
                break;
            /**
             * 文件和相册
             */
            case R.id.rl_file:
                // The two storage permissions are joined with ';' into one string, because
                // startPermissionRequest takes a single permission argument.
                String files = Manifest.permission.WRITE_EXTERNAL_STORAGE + ";" +
                        Manifest.permission.READ_EXTERNAL_STORAGE ;

                String useDesc = "\u7528\u4e8e\u8bbf\u95ee\u76f8\u518c\u7167\u7247\u548c\u89c6\u9891\uff1b\u804a\u5929\u53d1\u9001\u56fe\u7247\uff1b\u5728\u8bf7\u4f11\u5047\u3001\u5458\u5de5\u5dee\u65c5\u3001\u56e0\u79c1\u51fa\u5883\u3001\u4eba\u4e8b\u8bc1\u660e\u573a\u666f\u4e2d\u4e0a\u4f20\u7167\u7247\u3002" +
                        "\u62d2\u7edd\u6743\u9650\u540e\uff0c\u4e0a\u8ff0\u529f\u80fd\u5c06\u65e0\u6cd5\u4f7f\u7528\u3002\u83b7\u53d6\u7684\u7167\u7247\u548c\u89c6\u9891\u6570\u636e\u7b49\u6570\u636e\uff0c\u52a0\u5bc6\u540e\u5b58\u50a8\u4e8e\u7cfb\u7edf\u540e\u53f0\u6570\u636e\u5e93\u4e2d\u3002";
                startPermissionRequest(files,"\u8bbe\u5907\u5b58\u50a8",useDesc);
                break;
            /**
             * 设备信息
             */
            case R.id.rl_deviceInfo:
                String deviceInfo = Manifest.permission.READ_PHONE_STATE;
                String deviceInfoUseDesc = "\u7528\u4e8e\u5982\u767b\u5f55\u3001\u8bbe\u5907\u7ed1\u5b9a\u573a\u666f\u4e2d\u4f7f\u7528\u3002\u62d2\u7edd\u6743\u9650\u540e\uff0c\u4e0a\u8ff0\u529f\u80fd\u53ef\u80fd\u5c06\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528";
                startPermissionRequest(deviceInfo,"\u8bbe\u5907\u4fe1\u606f",deviceInfoUseDesc);
                break;
            /**
             * 麦克风
             */
            case R.id.rl_audio:
                String audio = Manifest.permission.RECORD_AUDIO;
                String audioUseDesc = "\u7528\u4e8e\u5982\u5f55\u97f3\u3001\u8bed\u8a00\u64ad\u62a5\u3001\u8bed\u97f3\u901a\u8bdd\u3001\u89c6\u9891\u901a\u8bdd\u3001\u7ebf\u4e0b\u53cc\u5f55\u3001\u7ebf\u4e0a\u53cc\u5f55\u3001\u8bed\u97f3\u8bc6\u522b\u573a\u666f\u4e2d\u4f7f\u7528\u3002" +
                        "\u62d2\u7edd\u6743\u9650\u540e\uff0c\u4e0a\u8ff0\u529f\u80fd\u5c06\u65e0\u6cd5\u4f7f\u7528\u3002\u83b7\u53d6\u7684\u97f3\u9891\u6570\u636e\uff0c\u52a0\u5bc6\u540e\u5b58\u50a8\u4e8e\u7cfb\u7edf\u540e\u53f0\u6570\u636e\u5e93\u4e2d\u3002";
                startPermissionRequest(audio,"\u9ea6\u514b\u98ce",audioUseDesc);
                break;
            /**
             * 相机
             */
            case R.id.rl_camera:
                String camera = Manifest.permission.CAMERA;
                String cameraUseDesc = "\u7528\u4e8eAPP\u89c6\u9891\u5f55\u5236\uff0c\u62cd\u7167\uff0c\u4e8c\u7ef4\u7801\u8bc6\u522b\u7b49\u5e94\u7528\u573a\u666f\u4e2d\u4f7f\u7528\u3002" +
                        "\u62d2\u7edd\u6743\u9650\u540e\uff0c\u4e0a\u8ff0\u529f\u80fd\u5c06\u65e0\u6cd5\u4f7f\u7528\u3002\u83b7\u53d6\u7684\u4eba\u8138\u6570\u636e\u7b49\u6570\u636e\uff0c\u52a0\u5bc6\u540e\u5b58\u50a8\u4e8e\u7cfb\u7edf\u540e\u53f0\u6570\u636e\u5e93\u4e2d\u3002";
                startPermissionRequest(camera,"\u76f8\u673a",cameraUseDesc);
                break;
            /**
             * 地理位置
             */
            case R.id.rl_location:
                // Fine and coarse location are joined the same way as the storage pair, which
                // matches the two-permission check in onResume.
                String location = Manifest.permission.ACCESS_FINE_LOCATION + ";" +
                        Manifest.permission.ACCESS_COARSE_LOCATION;
                String locationUseDesc = "\u7528\u4e8e\u89c6\u9891\u5f55\u5236\u65f6\u83b7\u53d6\u4f4d\u7f6e\u4fe1\u606f\u7684\u5e94\u7528\u573a\u666f\u3002" +
                        "\u62d2\u7edd\u6743\u9650\u540e\uff0c\u4e0a\u8ff0\u529f\u80fd\u5c06\u65e0\u6cd5\u4f7f\u7528\u3002";
                startPermissionRequest(location,"\u4f4d\u7f6e\u4fe1\u606f",locationUseDesc);
                break;
            default:
                // The package name comes from the application singleton rather than this activity,
                // so the settings page opened is the one for the whole app.
                PermissionHelper.jumpToPermissionSettings(
                        SystemPermissionManagerActivity.this
                        , ECPBaseApplication.getInstance().getPackageName());
        }
    }

    @Override
    protected void setListeners() {
        // Registers the back button and the five rows. A new row needs both a registration here
        // and a case in onViewClick; without the case, its tap falls into the default settings
        // jump.
        setViewOnClickListener(R.id.common_header_back);
        setViewOnClickListener(R.id.rl_file);
        setViewOnClickListener(R.id.rl_deviceInfo);
        setViewOnClickListener(R.id.rl_audio);
        setViewOnClickListener(R.id.rl_camera);
        setViewOnClickListener(R.id.rl_location);
    }


    @Override
    public int getLayoutId() {
        // This layout has to provide every id used by findViews, init and setListeners.
        return R.layout.activity_permission_manage;
    }

    @Override
    protected boolean useDefaultStatusBarTextColor() {
        return false;
    }
}
