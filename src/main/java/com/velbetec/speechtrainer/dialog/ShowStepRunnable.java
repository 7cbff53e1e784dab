/*
 * Runnable that plays a step's media and the unit's subtitles on the host, with the step number
 * and total each doubled and the manager as both listeners.
 */
package com.velbetec.speechtrainer.dialog;

class ShowStepRunnable implements Runnable {
    final MediaUris step;
    final DialogStepManager manager;

    ShowStepRunnable(DialogStepManager dialogStepManager, MediaUris step) {
        manager = dialogStepManager;
        this.step = step;
    }

    @Override
    public void run() {
        DialogStepManager o = manager;
        o.host.playMedia(step, o.unit.sentences, o.stepNumber * 2, o.totalSteps * 2, o, o);
    }
}
