/*
 * Builds and shows the no-connectivity message dialog when run, and is handed to runOnUiThread by
 * NetworkHelper. Its activity, title and message fields are package-visible so the two button
 * listeners, each given this object as owner, can reach the activity: the first button sends
 * feedback then finishes it, the second only finishes it.
 */
package com.velbetec.speechtrainer.util;

import android.app.Activity;

import app.dialog.MessageDialog;

import com.velbetec.speechtrainer.StringResourceIds;

class ConnectivityErrorDialogRunnable implements Runnable
{

    final Activity activity;
    final String title;
    final String message;

    ConnectivityErrorDialogRunnable(Activity activity, String title, String message)
    {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run()
    {
        final MessageDialog dialog = MessageDialog.getInstance(activity);
        dialog.setTitleText(title);
        dialog.setMessageText(message);

        dialog.setFirstButtonText(activity.getString(StringResourceIds.talk_to_us));
        dialog.setFirstButton(new SendFeedbackOnClickListener(this));

        dialog.setSecondButtonText(activity.getString(StringResourceIds.ok));
        dialog.setSecondButton(new FinishOnClickListener(this));

        dialog.show();
    }

}
