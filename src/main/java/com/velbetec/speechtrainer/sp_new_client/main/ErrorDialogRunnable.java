/*
 * Builds and shows a two-button error dialog; as a Runnable it can be handed to runOnUiThread.
 * Talk-to-us goes to ContactSupportClickListener, which reports the stored exception and finishes,
 * while OK goes to FinishClickListener, which only finishes. Both listeners read activity and
 * exception back from this object.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import app.dialog.MessageDialog;
import com.velbetec.speechtrainer.sp_new_client.StringResources;

/**
 * Error dialog Runnable
 */
class ErrorDialogRunnable implements Runnable {

    final SpMainActivity activity;
    final String title;
    final String message;
    final Exception exception;

    ErrorDialogRunnable(SpMainActivity activity, String title, String message, Exception exception) {
        this.activity=activity;
        this.title = title;
        this.message = message;
        this.exception = exception;
    }

    @Override
    public void run() {
        MessageDialog dialog = MessageDialog.getInstance(activity);

        dialog.setTitleText(title);
        dialog.setMessageText(message);
        dialog.setFirstButtonText(activity.getString(StringResources.talk_to_us));
        dialog.setFirstButton(new ContactSupportClickListener(this));
        dialog.setSecondButtonText(activity.getString(StringResources.ok));
        dialog.setSecondButton(new FinishClickListener(this));
        dialog.show();

    }
}
