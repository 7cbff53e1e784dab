/*
 * Runnable posted to tell the dialog session that the current UI operation is done; it only calls
 * onUiOperationComplete.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.dialog.UiCompletionListener;

class SessionFinishTask implements Runnable {
    SessionFinishTask(SpDialogScriptUiActivity activity, UiCompletionListener session) {
        this.activity = activity;
        this.session = session;
    }

    final SpDialogScriptUiActivity activity;
    final UiCompletionListener session;

    @Override
    public void run() {
        session.onUiOperationComplete();
    }
}
