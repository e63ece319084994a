package app.files;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * VPN检测：有已启用的隧道网卡（tun/ppp/pptp）即视为VPN已连接
 */
public class VpnDetector {

    public static boolean isVpnActive() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = nif.getName();
                if (nif.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
