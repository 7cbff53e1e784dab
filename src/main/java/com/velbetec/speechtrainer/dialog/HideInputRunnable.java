/*
 * Runnable that shows the score carried by a recognition result on the manager's host, with the
 * manager as completion listener.
 */
package com.velbetec.speechtrainer.dialog;

import com.velbetec.speechtrainer.mrcp.SuccessResult;

class HideInputRunnable implements Runnable {
    final SuccessResult state;
    final DialogStepManager manager;

    HideInputRunnable(DialogStepManager dialogStepManager, final SuccessResult state2) {
        manager = dialogStepManager;
        state = state2;
    }

    @Override
    public void run() {
        DialogStepManager o = manager;
        o.host.showScore(state.getScore(), o);
    }
}
