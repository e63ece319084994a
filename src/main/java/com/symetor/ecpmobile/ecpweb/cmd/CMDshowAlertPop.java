/*
 * Shows a one- or two-button alert on the current activity and reports which button was pressed
 * later through finishWithData, keyed by the caller's class name. execute returns success right
 * after showing the dialog. The answer arrives asynchronously as the string "true" or "false".
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.content.DialogInterface;

import com.alibaba.fastjson.JSONObject;

import app.files.AppUtil;
import app.files.JsonUtils;

import dialog.AlertDialogHelper;

public class CMDshowAlertPop extends BaseCommand {

    @Override
    public JSONObject execute(JSONObject param, final int requestId, final String fromClassName) {

        /**
         * 弹出alert界面
         *
         * param 含义：
         * cancelText (String)： 非空时显示有两个按钮的alert，否则一个按钮alert<br/>
         * title (String):<br/>
         * message (String):<br/>
         * confirmText (String):<br/>
         */
        String cancelText = JsonUtils.getString(param, "cancelText");
        String title = JsonUtils.getString(param, "title");
        String msg = JsonUtils.getString(param, "message");
        String confirmText = JsonUtils.getString(param, "confirmText");

        // An empty or missing cancelText selects the single-button alert, which can only answer
        // "true".
        if (AppUtil.isEmpty(cancelText)) {
            AlertDialogHelper.showAlert(ActivityProvider.getActivity(), title, msg, confirmText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // fromClassName is final so the listener can capture it for this later
                            // callback.
                            finishWithData(fromClassName, true, "true", "");
                        }
                    });
        } else {
            AlertDialogHelper.showConfirmAlert(ActivityProvider.getActivity(), title, msg,
                    cancelText, confirmText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Negative maps to "false" and positive to "true"; any other button
                            // value sends no callback at all.
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                // cancel
                                finishWithData(fromClassName, true, "false", "");
                            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                                // OK
                                finishWithData(fromClassName, true, "true", "");
                            }
                        }
                    });
        }

        return buildResult(true, null);
    }

}
