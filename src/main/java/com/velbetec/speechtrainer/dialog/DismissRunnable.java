package com.velbetec.speechtrainer.dialog;

/**
 * Shows the screen's options for a sentence that was not recognized.
 */
class DismissRunnable implements Runnable {
    final DialogStepManager manager;

    DismissRunnable(DialogStepManager dialogStepManager) {
        manager = dialogStepManager;
    }

    @Override
    public void run() {
        DialogStepManager o = manager;
        o.host.showNotRecognizedOptions(o);
    }
}
