/*
 * Builds, shows and returns AlertDialogs so that callers can dismiss them later. All the
 * two-button methods delegate to showTwoButtonDialog and differ only in name. The single-button
 * forms delegate to showSingleButtonDialog with cancelable set to false. One listener serves both
 * buttons, so it must branch on its which argument.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert dialogs. In the two-button forms the first button text is the negative (left) button and
 * the second the positive one; the listener gets DialogInterface.BUTTON_NEGATIVE/POSITIVE.
 */
public class AlertDialogHelper {

    public static AlertDialog showTwoButtonDialog(Context context, String title, String message, String negativeText, String positiveText, DialogInterface.OnClickListener listener) {
        // Not cancelable, so back does not close it; only a button press does.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNegativeButton(negativeText, listener).setPositiveButton(positiveText, listener)
                .setCancelable(false).create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showDialog(Context context, String title, String message, String negativeText, String positiveText, DialogInterface.OnClickListener listener) {
        return showTwoButtonDialog(context, title, message, negativeText, positiveText, listener);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message, String negativeText, String positiveText, DialogInterface.OnClickListener listener) {
        return showTwoButtonDialog(context, title, message, negativeText, positiveText, listener);
    }

    public static AlertDialog showConfirmAlert(Context context, String title, String message, String negativeText, String positiveText, DialogInterface.OnClickListener listener) {
        return showTwoButtonDialog(context, title, message, negativeText, positiveText, listener);
    }

    /**
     * Shares its name with the six-argument confirm dialog above, but with a single button text it
     * shows only a positive button.
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
        return showSingleButtonDialog(context, title, message, buttonText, false, listener);
    }

    public static AlertDialog showAlert(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
        return showSingleButtonDialog(context, title, message, buttonText, false, listener);
    }

    public static AlertDialog showSingleButtonDialog(Context context, String title, String message, String buttonText, boolean cancelable, DialogInterface.OnClickListener listener) {
        // The only button is the positive one, so the listener always receives BUTTON_POSITIVE.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonText, listener).setCancelable(cancelable).create();
        dialog.show();
        return dialog;
    }

    /** Lays the window out again so changed full-screen flags take effect. */
    public static void refreshSystemBar(Activity activity) {
        // Changes no flags itself, so the caller must set the window flags before calling this.
        activity.getWindow().getDecorView().requestLayout();
    }
}
