// Stand-in for the Bangcle everisk risk-control SDK, which is not served: the public API the
// app calls. It cannot check the licence string (nothing here decodes it) and reports nowhere; it
// keeps what the app hands it: the licence on start, then the extra user data.
package com.bangcle.everisk.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class RiskStubAPI {
    public static String licence;
    public static final JSONObject extraUserData = new JSONObject();

    public static synchronized boolean initBangcleEverisk(Context context, String licence) {
        if (context == null || licence == null || licence.isEmpty()) {
            return false;
        }
        RiskStubAPI.licence = licence;
        return true;
    }

    /** Merges the data into what was handed before; false until the SDK is started. */
    public static synchronized boolean addExtraUserData(JSONObject data) {
        if (licence == null || data == null) {
            return false;
        }
        try {
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extraUserData.put(key, data.get(key));
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
