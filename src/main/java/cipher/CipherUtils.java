package cipher;

import android.content.Context;

/**
 * Keys the app keeps in its string resources, read as stored (their values stay hidden).
 */
public class CipherUtils {

    public static String getKey(Context context, int keyRes) {
        return context.getString(keyRes);
    }

    public static String decrypt(Context context, int keyRes) {
        return getKey(context, keyRes);
    }
}
