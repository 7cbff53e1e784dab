package com.velbetec.speechtrainer.sp_new_client.main;

import app.dialog.MessageDialog;

import com.velbetec.speechtrainer.sp_new_client.StringResources;

/**
 * Shows the sign-in failure dialog for an expired licence, meant to be posted to the UI thread;
 * its only button dismisses the dialog and ends the activity.
 */
class SignInFailedRunnable implements Runnable {

    final SpMainUiActivity activity;

    SignInFailedRunnable(final SpMainUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A dialog cannot attach to a finishing activity's window, so nothing is shown then.
        if (this.activity.isFinishing()) {
            return;
        }
        MessageDialog messageDialog = MessageDialog.getInstance(this.activity);
        messageDialog.setTitleText(this.activity.getString(StringResources.sign_in_failed_title));
        messageDialog.setMessageText(this.activity.getString(StringResources.license_expired));
        messageDialog.setFirstButtonText(this.activity.getString(StringResources.ok));
        // The listener gets this runnable and reaches the activity through its field.
        messageDialog.setFirstButton(new DismissDialogListener(this));
        messageDialog.show();
    }
}
