package com.velbetec.speechtrainer.dialog;

/**
 * Registers the manager as the screen's completion callback; DismissRunnable removes it.
 */
class StartRunnable implements Runnable {
    final DialogStepManager manager;

    StartRunnable(DialogStepManager dialogStepManager) {
        manager = dialogStepManager;
    }

    @Override
    public void run() {
        DialogStepManager o = manager;
        o.host.setCallback(o);
    }
}
