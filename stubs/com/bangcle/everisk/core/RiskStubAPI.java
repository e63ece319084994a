// Stand-in for the Bangcle everisk risk-control SDK, which is not served: the public API the
// app calls. It cannot check the licence string (nothing here decodes it), so it never accepts it
// and the SDK never starts; it reports nowhere and only keeps what the app hands it.
package com.bangcle.everisk.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class RiskStubAPI {
    public static String licence;
    public static final JSONObject extraUserData = new JSONObject();

    public static synchronized boolean initBangcleEverisk(Context context, String licence) {
        RiskStubAPI.licence = licence;
        return false;
    }

    /** Merges the data into what was handed before; false, since the SDK never starts. */
    public static synchronized boolean addExtraUserData(JSONObject data) {
        if (data == null) {
            return false;
        }
        try {
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extraUserData.put(key, data.get(key));
            }
            return false;
        } catch (JSONException e) {
            return false;
        }
    }
}
