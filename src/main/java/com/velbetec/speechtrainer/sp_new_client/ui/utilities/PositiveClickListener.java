package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.view.View;

import app.dialog.MessageDialog;

/**
 * Handles the yes button of a DialogUtils yes/no dialog. It reports 1 to the callback, if one was
 * given, before dismissing the dialog.
 */
class PositiveClickListener implements View.OnClickListener {

    final DialogUtils.DialogClickCallback callback;
    final MessageDialog dialog;

    PositiveClickListener(DialogUtils.DialogClickCallback callback, MessageDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if(callback != null) {
            callback.onClick(1);
        }
        dialog.dismiss();
    }
}
