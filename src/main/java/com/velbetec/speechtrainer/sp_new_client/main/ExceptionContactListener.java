/*
 * Contact button handler for the unhandled-exception dialog built by ExceptionDialogRunnable: it
 * opens a feedback email through NetworkHelper and then finishes the activity.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import android.view.View;

import com.velbetec.speechtrainer.util.NetworkHelper;

class ExceptionContactListener implements View.OnClickListener {

    final ExceptionDialogRunnable owner;

    ExceptionContactListener(final ExceptionDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        NetworkHelper.sendFeedbackEmail(null, this.owner.activity);
        this.owner.activity.finish();
    }

}
