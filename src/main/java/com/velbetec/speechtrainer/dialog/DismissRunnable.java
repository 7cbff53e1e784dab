package com.velbetec.speechtrainer.dialog;

/**
 * Removes the manager as the screen's completion callback.
 */
class DismissRunnable implements Runnable {
    final DialogStepManager manager;

    DismissRunnable(DialogStepManager dialogStepManager) {
        manager = dialogStepManager;
    }

    @Override
    public void run() {
        DialogStepManager o = manager;
        o.host.clearCallback(o);
    }
}
