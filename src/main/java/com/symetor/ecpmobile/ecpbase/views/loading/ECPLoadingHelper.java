/*
 * Keeps at most one static loading dialog. show replaces any dialog already up with a new
 * non-cancelable one that holds an ECPLoadingLayout. hide dismisses the dialog and clears the
 * field. Both post their work to the UI thread, so the static field is touched only there.
 */
package com.symetor.ecpmobile.ecpbase.views.loading;

import android.app.Activity;
import android.app.Dialog;

import task.BackgroundExecutor;

/**
 * One loading dialog at a time over an activity; callable from any thread (runs on the main
 * thread).
 */
public class ECPLoadingHelper {
    private static Dialog dialog;

    public static void show(final Activity activity, final String text) {
        BackgroundExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    // Dismissed first so that a second show never leaves the older dialog on
                    // screen.
                    dialog.dismiss();
                }
                dialog = new Dialog(activity);
                dialog.setCancelable(false);
                dialog.setContentView(new ECPLoadingLayout(activity, text, 0));
                dialog.show();
            }
        });
    }

    public static void hide() {
        BackgroundExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }
}
