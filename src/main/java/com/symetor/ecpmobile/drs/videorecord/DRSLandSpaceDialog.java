/*
 * Builds two kinds of modal dialog through static methods and reports button taps through
 * DialogButtonClick. showDialog creates a new local Dialog on each call, sized to 2/5 of the
 * screen width with no background dim, and has an optional title and cancel button. showNoteDialog
 * keeps its dialog in a static field and dismisses any one still showing before it builds the
 * next; that dialog has a single confirm button, cannot be cancelled, and is 7/10 of the display
 * width. Both methods set the window size after show(), so their width overrides the content
 * view's layout params.
 */
package com.symetor.ecpmobile.drs.videorecord;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.drs.R;

import app.files.DeviceEnvironment;

public class DRSLandSpaceDialog {


    /**
     * Used only by showNoteDialog. It keeps the last note dialog, and the Context it was built
     * with, until the next call replaces it.
     */
    private static Dialog dialog;

    /**
     * Shows a centered dialog with an optional title and an optional cancel button.
     */
    public static void showDialog(Context context, boolean showTitle,boolean showCancelButton,String dialogTitle,  String dialogMsg,String positiveBtn,DialogButtonClick dialogConfirmClick) {
        // This local variable hides the static field, so dialogs from showDialog are never tracked
        // or dismissed by showNoteDialog.
        Dialog dialog = new Dialog(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.sly_view_dialog, null);
        TextView title = (TextView) contentView.findViewById(R.id.tv_title);
        TextView message = (TextView) contentView.findViewById(R.id.tv_message);
        TextView btnCancle =(TextView) contentView.findViewById(R.id.btn_cancle);
        TextView btnSure =(TextView) contentView.findViewById(R.id.btn_confirm);
        View viewLine = contentView.findViewById(R.id.view_line);
        title.setText(dialogTitle);
        message.setText(dialogMsg);
        btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs, and a null listener is
                // allowed.
                dialog.dismiss();
                if(dialogConfirmClick != null){
                    dialogConfirmClick.onCancelClick();
                }
            }
        });

        // If positiveBtn is null or empty, the confirm button keeps the text from the layout.
        if(!TextUtils.isEmpty(positiveBtn)){
            btnSure.setText(positiveBtn);
        }

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(dialogConfirmClick != null){
                    dialogConfirmClick.onConfirmClick();
                }
            }
        });

        if (showTitle) {
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
            // Without a title, the message gets 40 px padding on each side and an 18 sp text size
            // so it fills the space the title would have used.
            message.setPadding(40, 40, 40, 40);
            message.setTextSize(18);
            message.setTextColor(context.getResources().getColor(R.color.sly_text_nomal));
        }

        // The cancel button and its divider line are shown or hidden together, so a lone confirm
        // button has no stray separator.
        if (showCancelButton) {
            viewLine.setVisibility(View.VISIBLE);
            btnCancle.setVisibility(View.VISIBLE);
        } else {
            viewLine.setVisibility(View.GONE);
            btnCancle.setVisibility(View.GONE);
        }

        // Only outside touches are blocked. setCancelable is not called, so the dialog stays
        // cancelable and the back key can still close it without calling either callback.
        dialog.setCanceledOnTouchOutside(false);
        int dialogWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        int dialogHeight = LinearLayout.LayoutParams.MATCH_PARENT;

        dialog.setContentView(contentView, new LinearLayout.LayoutParams(dialogWidth, dialogHeight));
        // A dim amount of 0 leaves the screen behind the dialog undarkened.
        dialog.getWindow().setDimAmount(0f);
        dialog.show();

        // The attributes are read and set after show(), and they replace the MATCH_PARENT size
        // given to setContentView. With integer division, a screen 1920 px wide gives a dialog
        // 1920 * 2 / 5 = 768 px wide.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = DeviceEnvironment.getScreenWidth(context) * 2 / 5;
        params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);

    }

    /**
     * 确认对话框
     */
    public static void showNoteDialog(Context context, String pelaseNote,
                                      final String hint, final String confirm,
                                      final DialogButtonClick listener) {
        // Closes a note dialog that is still showing, so at most one dialog is tracked in the
        // static field.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        // Any exception while inflating or showing is printed and swallowed, so the caller gets no
        // dialog and no error.
        try {
            View content = LayoutInflater.from(context).inflate(
                    R.layout.base_dialog_note, null);
            dialog = new Dialog(context, R.style.base_Theme_Dialog);
            dialog.setContentView(content);
            dialog.show();
            // Because the dialog cannot be cancelled, neither the back key nor an outside touch
            // closes it; only the button does.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            TextView tv_title = (TextView) content
                    .findViewById(R.id.dialog_title);
            tv_title.setText(pelaseNote);
            TextView tv_msg = (TextView) content.findViewById(R.id.dialog_msg);
            tv_msg.setText(hint);
            Button btn = (Button) content.findViewById(R.id.dialog_btn);
            btn.setText(confirm);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The dismiss call is guarded so that the listener still runs even if
                        // dismissing throws.
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        // Only onConfirmClick is ever called from this dialog; onCancelClick is
                        // never called here.
                        listener.onConfirmClick();
                    }
                }
            });
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            // The width is 7/10 of the display width in pixels, so a 1080 px display gives 1080 *
            // 7 / 10 = 756 px. The height wraps the content.
            lp.width = context.getResources().getDisplayMetrics().widthPixels * 7 / 10; // 宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
            dialogWindow.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Callers must implement both methods, even for the note dialog, which only ever calls
     * onConfirmClick.
     */
    public interface DialogButtonClick {
        void onConfirmClick();
        void onCancelClick();
    }
}
