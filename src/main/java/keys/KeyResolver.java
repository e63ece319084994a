/*
 * Static pass-through that turns a key resource id into a string through CipherUtils.getKey.
 */
package keys;

import android.content.Context;

import cipher.CipherUtils;

public class KeyResolver {

    public static String resolve(Context context, int keyRes) {
        return CipherUtils.getKey(context, keyRes);
    }
}
