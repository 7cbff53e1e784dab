/*
 * Runnable that only reports a finished UI step to the dialog session through
 * onUiOperationComplete, so the session can continue once the post runs.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.dialog.UiCompletionListener;

class CompleteTask implements Runnable {

    CompleteTask(SpUnitDialogUiActivity activity, UiCompletionListener session) {
        this.activity = activity;
        this.session = session;
    }

    final SpUnitDialogUiActivity activity;
    final UiCompletionListener session;

    @Override
    public void run() {
        session.onUiOperationComplete();
    }
}
