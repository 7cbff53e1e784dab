/*
 * OK button handler for the exception dialog; it only finishes the activity held by the owning
 * runnable.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import android.view.View;

class ExceptionOkListener implements View.OnClickListener {

    final ExceptionDialogRunnable owner;

    ExceptionOkListener(final ExceptionDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.activity.finish();
    }

}
