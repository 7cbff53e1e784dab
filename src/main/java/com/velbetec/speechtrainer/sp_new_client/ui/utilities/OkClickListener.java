package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.view.View;

import app.dialog.MessageDialog;

/**
 * Handles the single OK button of a DialogUtils dialog. It reports 0 to the callback, if one was
 * given, and only then dismisses the dialog.
 */
class OkClickListener implements View.OnClickListener {
    final DialogUtils.DialogClickCallback callback;
    final MessageDialog dialog;

    OkClickListener(DialogUtils.DialogClickCallback callback, MessageDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onClick(0);
        }
        dialog.dismiss();

    }
}
