/*
 * Runnable that switches keep-screen-on off on the manager's host, undoing what
 * KeepScreenOnRunnable sets.
 */
package com.velbetec.speechtrainer.dialog;

class ClearScreenOnRunnable implements Runnable {
    final DialogStepManager manager;

    ClearScreenOnRunnable(DialogStepManager dialogStepManager) {
        manager = dialogStepManager;
    }

    @Override
    public void run() {
        manager.host.setKeepScreenOn(false);
    }
}
