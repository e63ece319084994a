/*
 * Shows a dialog offering Baidu, Tencent and AMap navigation to a destination, then launches the
 * chosen map app by its URI scheme. execute stores lat, lon and address in fields and opens the
 * dialog with this object as the click listener. onClick reads those fields later, so they must be
 * set before any button is pressed. Baidu gets the coordinates as given, tagged bd09ll, while AMap
 * and Tencent get them converted by convertCoordinate. Each branch checks that the app is
 * installed, shows a toast if it is not, and dismisses the dialog either way.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import app.files.AppUtil;
import app.files.ToastUtils;

import webbridge.LayoutIds;

import java.net.URISyntaxException;

import webbridge.ViewIds;

//启动导航
public class CMDnavigation extends BaseCommand implements View.OnClickListener {

    /**
     * Boxed to hold the Double that params.getDouble returns. onClick unboxes them when it builds
     * the destination.
     */
    private Double latitude;
    private Double longitude;
    private String address;
    /**
     * Kept so that onClick can dismiss the dialog that execute showed.
     */
    private Dialog dialog;

    /**
     * Shifts the point by 0.0065 in longitude and 0.006 in latitude, then works in polar form. The
     * radius z and the angle theta each get a small sinusoidal correction before being converted
     * back to Cartesian form. Both input and output put latitude first, so the result is {gcjLat,
     * gcjLon}.
     */
    public static double[] convertCoordinate(double lat, double lon) {
        //将百度坐标(BD-09)转为国测局坐标(GCJ-02)
        double x_pi = 52.35987755982988; // π * 3000 / 180
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double gg_lon = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new double[]{gg_lat, gg_lon};
    }

    @Override
    public JSONObject execute(JSONObject params, int viewId, String callbackId) {
        //保存导航的经纬度
        latitude = params.getDouble("lat");
        longitude = params.getDouble("lon");
        address = params.getString("address");

        try {
            // Failures while building or showing the dialog are only logged; the call still
            // reports success.
            dialog = new Dialog((Context) bridge, android.R.style.Theme_DeviceDefault_Light_Dialog);
            View v = LayoutInflater.from((Context) bridge).inflate(LayoutIds.navigationDialog, null);
            v.findViewById(ViewIds.baiduMapButton).setOnClickListener(this);
            v.findViewById(ViewIds.tencentMapButton).setOnClickListener(this);
            v.findViewById(ViewIds.amapButton).setOnClickListener(this);
            dialog.setContentView(v);
            dialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }

        return buildResult(true, "");
    }

    //选择地图
    @Override
    public void onClick(View v) {
        // Computed on every click, although only the AMap and Tencent branches use it.
        double[] ll_gcj = convertCoordinate(latitude,longitude);//用于高德地图和腾讯地图
        if (v.getId() == ViewIds.baiduMapButton){//百度
            if (AppUtil.isAppInstalled((Context) bridge, "com.baidu.BaiduMap")) {
                try {
                    String sbLatitude = String.valueOf(latitude);
                    String sbLongitude = String.valueOf(longitude);
                    String sbAddress = address;
                    StringBuilder sb = new StringBuilder();
                    sb.append("&src="+AppUtil.getPackageName(bridge.getActivity()));//必须带入自己的包名
                    Intent intent = new Intent();
                    // The destination is passed as latlng plus a name, with driving mode and the
                    // src parameter built above appended last.
                    intent.setData(Uri.parse("baidumap://map/direction?destination=latlng:" + sbLatitude + ","
                            + sbLongitude + "|name:"+sbAddress+
                            "&coord_type=bd09ll&mode=driving"//导航的方式
                                    + sb.toString()));
                    ((Context) bridge).startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show((Context) bridge, "您没安装百度地图，请安装后重试");
            }
            try {
                dialog.dismiss();
            } catch(Exception e){
                e.printStackTrace();
            }
        } else if (v.getId() == ViewIds.amapButton){//高德
            if (AppUtil.isAppInstalled((Context) bridge, "com.autonavi.minimap")) {
                try {
                    // AMap receives the converted latitude and longitude as dlat and dlon, with
                    // the current position as the start.
                    Intent intent = Intent.getIntent("androidamap://route?sourceApplication="+AppUtil.getPackageName(bridge.getActivity())+
                            "&sname=我的位置&dlat="+ ll_gcj[0]+
                            "&dlon="+ ll_gcj[1]+
                            "&dname="+address+
                            "&dev=0&m=0&t=1");
                    ((Context) bridge).startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show((Context) bridge, "您没安装高德地图，请安装后重试");
            }
            try {
                dialog.dismiss();
            } catch(Exception e){
                e.printStackTrace();
            }
        } else if (v.getId() == ViewIds.tencentMapButton){//腾讯
            if (AppUtil.isAppInstalled((Context) bridge, "com.tencent.map")){
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Tencent takes tocoord as latitude,longitude from the converted pair, with the
                // address as the to name.
                intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&to="+address+"&tocoord="+ ll_gcj[0]+","+ ll_gcj[1]));
                ((Context) bridge).startActivity(intent);
            } else {
                ToastUtils.show((Context) bridge, "您没安装腾讯地图，请安装后重试");
            }
            try {
                dialog.dismiss();
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public String[] getPermissions() {
        // Both coarse and fine location permissions are declared for this command.
        return new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    }
}
