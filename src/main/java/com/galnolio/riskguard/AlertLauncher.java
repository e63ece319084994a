/*
 * Packages a title, body and action string into one JSON object and opens AlertActivity with it
 * when run. The JSON travels as a single string extra under "alertActionKey"; any exception while
 * building the intent or starting the activity is printed and then swallowed.
 */
package com.galnolio.riskguard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bangcle.everisk.core.AlertActivity;

import org.json.JSONObject;

public final class AlertLauncher implements Runnable {
    public final String action;
    public final String body;
    public final Context context;
    public final String title;

    /**
     * Parameters are stored under other names: caption becomes title, message becomes body and
     * description becomes action.
     */
    public AlertLauncher(Context ctx, String caption, String message, String description) {
        context = ctx;
        title = caption;
        body = message;
        action = description;
    }

    @Override
    public void run() {
        try {
            Intent intent = new Intent(context, AlertActivity.class);
            intent.setFlags(268435456);
            Bundle extras = new Bundle();
            JSONObject json = new JSONObject()
                    .put("title", title)
                    .put("body", body)
                    .put("action", action);
            extras.putString("alertActionKey", json.toString());
            intent.putExtras(extras);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
