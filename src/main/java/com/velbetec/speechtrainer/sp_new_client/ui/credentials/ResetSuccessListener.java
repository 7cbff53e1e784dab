package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.app.Activity;

import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogUtils;

//Finishes the retrieve-password screen with a success result once the dialog is answered
class ResetSuccessListener  implements DialogUtils.DialogClickCallback{
    /**
     * Kept to reach the task's activity when the dialog is answered.
     */
    final ResetPasswordTask task;

    ResetSuccessListener(ResetPasswordTask task) {
        this.task = task;
    }

    @Override
    public void onClick(int which) {
        task.activity.setResult(Activity.RESULT_OK);
        task.activity.finish();
    }
}
