/*
 * Ends a unit dialog step by resetting the sentence views and then telling the session the
 * operation is complete, in that order.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.dialog.UiCompletionListener;

class UnitEndTask implements Runnable {
    UnitEndTask(SpUnitDialogUiActivity activity, UiCompletionListener session) {
        this.activity = activity;
        this.session = session;
    }

    final SpUnitDialogUiActivity activity;
    final UiCompletionListener session;

    @Override
    public void run() {
        activity.resetSentenceViews();
        session.onUiOperationComplete();
    }
}
