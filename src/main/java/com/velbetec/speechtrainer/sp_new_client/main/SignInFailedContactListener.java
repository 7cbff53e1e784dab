/*
 * Contact button handler for the sign-in failure dialog from SignInFailedDialogRunnable: it opens
 * a feedback email through NetworkHelper, then finishes the owner's activity.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import android.view.View;

import com.velbetec.speechtrainer.util.NetworkHelper;

class SignInFailedContactListener implements View.OnClickListener {

    final SignInFailedDialogRunnable owner;

    SignInFailedContactListener(final SignInFailedDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        NetworkHelper.sendFeedbackEmail(null, this.owner.activity);
        this.owner.activity.finish();
    }

}
