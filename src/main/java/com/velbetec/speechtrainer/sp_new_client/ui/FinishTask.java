/*
 * Closes a dialog sequence by completing the pending UI step and then firing the about-to-end and
 * ended video callbacks, in that order.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.dialog.UiCompletionListener;
import com.velbetec.speechtrainer.dialog.VideoEventListener;

class FinishTask implements Runnable {
    FinishTask(SpDialogScriptUiActivity activity, UiCompletionListener session, VideoEventListener unit) {
        this.activity = activity;
        this.session = session;
        this.unit = unit;
    }

    final SpDialogScriptUiActivity activity;
    final UiCompletionListener session;
    final VideoEventListener unit;

    @Override
    public void run() {
        session.onUiOperationComplete();
        unit.onVideoAboutToEnd();
        unit.onVideoEnded();
    }
}
