/*
 * OK button handler for the sign-in failure dialog; it finishes the owner's activity and does
 * nothing else.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import android.view.View;

class SignInFailedOkListener implements View.OnClickListener {

    final SignInFailedDialogRunnable owner;

    SignInFailedOkListener(final SignInFailedDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.activity.finish();
    }

}
