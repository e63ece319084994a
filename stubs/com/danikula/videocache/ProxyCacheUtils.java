// Stand-in for the AndroidVideoCache library (com.danikula.videocache), which is not served:
// only the member the project calls (app.proxycache.UrlFileNameGenerator).
package com.danikula.videocache;

import java.security.MessageDigest;

public class ProxyCacheUtils {

    /** Hex MD5 of the URL's UTF-8 bytes. */
    public static String computeMD5(String string) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
