/*
 * Runnable that asks the manager's host to show the step at the recognition result's index, with
 * the manager notified on completion.
 */
package com.velbetec.speechtrainer.dialog;

import com.velbetec.speechtrainer.mrcp.SuccessResult;

class ShowInputRunnable implements Runnable {
    final SuccessResult state;
    final DialogStepManager manager;

    ShowInputRunnable(DialogStepManager dialogStepManager, final SuccessResult state2) {
        manager = dialogStepManager;
        state = state2;
    }

    @Override
    public void run() {
        DialogStepManager o = manager;
        o.host.showStepAt(state.getIndex(), o);
    }
}
