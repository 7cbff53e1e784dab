package com.velbetec.speechtrainer.dialog;

/**
 * Clears the screen's user options before the step is tried again.
 */
class StartRunnable implements Runnable {
    final DialogStepManager manager;

    StartRunnable(DialogStepManager dialogStepManager) {
        manager = dialogStepManager;
    }

    @Override
    public void run() {
        DialogStepManager o = manager;
        o.host.clearUserOptions(o);
    }
}
