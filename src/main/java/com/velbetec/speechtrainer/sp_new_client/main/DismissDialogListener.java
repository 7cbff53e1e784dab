/*
 * Button handler that dismisses the message dialog kept for the owner's activity and then finishes
 * that activity, so one tap ends both.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import android.view.View;

import app.dialog.MessageDialog;

class DismissDialogListener implements View.OnClickListener {

    final SignInFailedRunnable owner;

    DismissDialogListener(final SignInFailedRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the activity that owns it is finished.
        MessageDialog.getInstance(this.owner.activity).dismiss();
        this.owner.activity.finish();

    }

}
