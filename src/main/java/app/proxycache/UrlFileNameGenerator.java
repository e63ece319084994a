/*
 * Names a cache file for a URL: its MD5 hash, plus the URL's extension when a short one is found.
 */
package app.proxycache;

import android.text.TextUtils;

import com.danikula.videocache.ProxyCacheUtils;

/**
 * {@link FileNameGenerator} that used {@link ProxyCacheUtils}
 *
 */
public class UrlFileNameGenerator implements FileNameGenerator {
    private String getExtension(String url) {
        String extension;

        int lastDot = url.lastIndexOf('.');
        int lastSep = url.lastIndexOf('/');
        // The dot must follow the last slash and have at most four characters after it; for
        // "h/v.mp4" (length 7, dot at 3) 3+2+4 = 9 > 7, so "mp4" is kept, while a five-character
        // suffix or a dot only in the host gives "".
        if (lastDot == -1 || lastDot <= lastSep || lastDot + 2 + 4 <= url.length()) {
            extension = "";
        } else {
            extension = url.substring(lastDot + 1, url.length());
        }

        return extension;
    }

    @Override
    public String generate(String url) {
        String extension = getExtension(url);
        String name = ProxyCacheUtils.computeMD5(url);
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }
}
