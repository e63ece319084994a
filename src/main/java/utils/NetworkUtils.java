/*
 * Static helpers reading device network facts: getMacAddress and getIpAddress try the Wi-Fi
 * connection info first and fall back to scanning every NetworkInterface, while isWifi and
 * isNetworkMonitored read the active connection and the proxy property or VPN state. Failures
 * inside the address methods are caught, which then return null or the best value found so far.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.files.VpnDetector;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络信息工具类（MAC、IP、连接类型、网络监控）
 */
public class NetworkUtils {

    /**
     * 获取MAC地址：先取WiFi连接信息，系统隐藏时（02:00:00:00:00:00）读网卡，优先wlan0
     */
    public static String getMacAddress(Context context) {
        String found = null;
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            if (!TextUtils.isEmpty(mac) && !"02:00:00:00:00:00".equals(mac)) {
                return mac;
            }
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] bytes = nif.getHardwareAddress();
                if (bytes == null || bytes.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    // %02X on a byte prints it unsigned, so bytes {0x0A, -1} become "0A:FF:" and
                    // the substring below drops the trailing colon.
                    sb.append(String.format("%02X:", b));
                }
                mac = sb.substring(0, sb.length() - 1);
                // The first interface with an address is kept until wlan0 turns up, which then
                // overrides it; if no interface has an address the result stays null.
                if ("wlan0".equalsIgnoreCase(nif.getName()) || found == null) {
                    found = mac;
                }
            }
            return found;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    /**
     * 获取IP地址：WiFi连接时取WiFi地址，否则取第一个非回环IPv4地址
     */
    public static String getIpAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            int ip = info == null ? 0 : info.getIpAddress();
            if (ip != 0) {
                return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
            }
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // Only the first non-loopback IPv4 address in interface order is returned;
                    // IPv6 addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 当前是否WiFi连接
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // False when there is no active network, as well as for mobile or other connection types.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 网络是否可能被监控（设置了HTTP代理或VPN已连接）
     */
    public static boolean isNetworkMonitored() {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost")) || VpnDetector.isVpnActive();
    }
}
