/*
 * Shows a two-button sign-in failure dialog on the given activity with the general contact-support
 * message. The first button opens a feedback email through SignInFailedContactListener, and the
 * second finishes the activity through SignInFailedOkListener, so either choice ends the activity.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import app.dialog.MessageDialog;

import com.velbetec.speechtrainer.sp_new_client.StringResources;

class SignInFailedDialogRunnable implements Runnable {

    final SpMainUiActivity activity;

    SignInFailedDialogRunnable(final SpMainUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Nothing is shown once the activity is already finishing.
        if (this.activity.isFinishing()) {
            return;
        }
        MessageDialog messageDialog = MessageDialog.getInstance(this.activity);
        messageDialog.setTitleText(this.activity.getString(StringResources.sign_in_failed_title));
        messageDialog.setMessageText(this.activity.getString(StringResources.general_error_contact_support));
        messageDialog.setFirstButtonText(this.activity.getString(StringResources.talk_to_us));
        messageDialog.setFirstButton(new SignInFailedContactListener(this));
        messageDialog.setSecondButtonText(this.activity.getString(StringResources.ok));
        messageDialog.setSecondButton(new SignInFailedOkListener(this));
        messageDialog.show();
    }

}
