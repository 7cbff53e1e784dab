/*
 * Plays a step's media like ShowStepRunnable, but its video listener is a WaitReleaseListener,
 * which wakes every thread waiting on the given lock when the video ends; completion still goes to
 * the manager.
 */
package com.velbetec.speechtrainer.dialog;

class ShowStepWithLockRunnable implements Runnable {
    final MediaUris step;
    final Object lock;
    final DialogStepManager manager;

    ShowStepWithLockRunnable(DialogStepManager dialogStepManager, final MediaUris song, final Object lock2) {
        manager = dialogStepManager;
        step = song;
        lock = lock2;
    }

    @Override
    public void run() {
        DialogStepManager o = manager;
        o.host.playMedia(step, o.unit.sentences, o.stepNumber * 2, o.totalSteps * 2, new WaitReleaseListener(this), manager);
    }
}
