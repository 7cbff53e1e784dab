/*
 * Shows the same two-button layout as ErrorDialogRunnable but holds no exception. Talk-to-us calls
 * reportError with null and then finishes, and OK only finishes. Both listeners reach the activity
 * through this object's activity field.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import app.dialog.MessageDialog;
import com.velbetec.speechtrainer.sp_new_client.StringResources;

class FinalErrorDialogRunnable implements Runnable {

    final SpMainActivity activity;

    final String title;
    final String message;

    FinalErrorDialogRunnable(SpMainActivity activity, String title, String message) {
        this.activity=activity;

        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        MessageDialog dialog = MessageDialog.getInstance(activity);
        dialog.setTitleText(title);
        dialog.setMessageText(message);
        dialog.setFirstButtonText(activity.getString(StringResources.talk_to_us));
        dialog.setFirstButton(new ReportAndFinishClickListener(this));
        dialog.setSecondButtonText(activity.getString(StringResources.ok));
        dialog.setSecondButton(new DismissClickListener(this));
        dialog.show();
    }

}
