/*
 * Callback for GuestRegisterTask's sign-in-failed dialog: whatever button index arrives, it
 * reports the registration exception through the task's activity and then finishes that activity.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogUtils;

class ErrorDismissCallback implements DialogUtils.DialogClickCallback {

    final GuestRegisterTask owner;
    final Exception exception;

    ErrorDismissCallback(GuestRegisterTask owner,Exception exception){
        this.owner = owner;
        this.exception = exception;
    }
    @Override
    public void onClick(int i) {
        owner.activity.reportError(exception);
        owner.activity.finish();
    }
}
