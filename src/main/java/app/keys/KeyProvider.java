package app.keys;

import android.content.Context;

import cipher.CipherUtils;

public class KeyProvider {

    public static String getKey(Context context, int keyIndex) {
        return CipherUtils.getKey(context, keyIndex);
    }
}
