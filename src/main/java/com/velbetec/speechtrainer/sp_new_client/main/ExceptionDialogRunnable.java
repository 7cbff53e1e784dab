/*
 * Shows a two-button message dialog on the given activity, telling the user an unhandled exception
 * was caught. The first button opens a feedback email through ExceptionContactListener, and the
 * second finishes the activity through ExceptionOkListener, so either choice ends the activity.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import app.dialog.MessageDialog;

import com.velbetec.speechtrainer.sp_new_client.StringResources;

class ExceptionDialogRunnable implements Runnable {

    final SpMainUiActivity activity;

    ExceptionDialogRunnable(final SpMainUiActivity activity) {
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
        messageDialog.setMessageText(this.activity.getString(StringResources.caught_unhandled_exception_notification_text));
        messageDialog.setFirstButtonText(this.activity.getString(StringResources.talk_to_us));
        messageDialog.setFirstButton(new ExceptionContactListener(this));
        messageDialog.setSecondButtonText(this.activity.getString(StringResources.ok));
        messageDialog.setSecondButton(new ExceptionOkListener(this));
        messageDialog.show();
    }

}
