/*
 * Runnable that sets keep-screen-on to true on the manager's host; ClearScreenOnRunnable sets it
 * back to false.
 */
package com.velbetec.speechtrainer.dialog;

class KeepScreenOnRunnable implements Runnable {
    final DialogStepManager manager;

    KeepScreenOnRunnable(DialogStepManager dialogStepManager) {
        manager = dialogStepManager;
    }

    @Override
    public void run() {
        manager.host.setKeepScreenOn(true);
    }
}
