/*
 * Shows a one-off alert titled with the current ParamsBuilder.ACTION_KEY, with optional confirm
 * and cancel buttons that call the two listener interfaces.
 */
package com.talnora.sdkdata.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talnora.sdkdata.entity.params.ParamsBuilder;

public class HintDialog {

    public AlertDialog.Builder dialog;

    public HintDialog(Context context) {
        dialog = new AlertDialog.Builder(context);
    }

    public void show(String msg, final OnConfirmListener confirm, final OnCancelListener cancel) {

        dialog.setTitle("EfunTest-温馨提示(" + ParamsBuilder.ACTION_KEY + ")");
        // Cancelable only when no listener is given, so a dialog that has a button can be closed
        // only through it.
        if (confirm == null && cancel == null)
            dialog.setCancelable(true);
        else
            dialog.setCancelable(false);
        dialog.setMessage(msg);
        if (confirm != null)
            dialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    confirm.OnConfirm();
                }
            });
        if (cancel != null)
            dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancel.OnCancel();
                }
            });
        // Each call builds and shows a new dialog from this builder.
        dialog.create().show();

    }

    public interface OnConfirmListener {
        void OnConfirm();
    }
    public interface OnCancelListener {
        void OnCancel();
    }
}
