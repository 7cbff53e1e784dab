/*
 * Talk-to-us button of ErrorDialogRunnable's dialog: reports the owner's exception through the
 * activity, then finishes that activity.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import android.view.View;

class ContactSupportClickListener implements View.OnClickListener{

    final ErrorDialogRunnable owner;

    ContactSupportClickListener(ErrorDialogRunnable errorDialogRunnable){
        this.owner = errorDialogRunnable;
    }

    @Override
    public void onClick(View v) {
        owner.activity.reportError(owner.exception);
        owner.activity.finish();
    }
}
