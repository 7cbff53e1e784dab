/*
 * Handles the no button of a DialogUtils yes/no dialog. It reports 2 to the callback, if one was
 * given, before dismissing, so the callback runs while the dialog is still showing.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.view.View;

import app.dialog.MessageDialog;

class NegativeClickListener implements View.OnClickListener {
    final DialogUtils.DialogClickCallback callback;
    final MessageDialog dialog;

    NegativeClickListener(DialogUtils.DialogClickCallback callback, MessageDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onClick(2);
        }
        dialog.dismiss();
    }
}
