/*
 * Thread that stops the manager's workers and then releases the shared recognizer channel, keeping
 * both calls off the caller's thread.
 */
package com.velbetec.speechtrainer.dialog;

import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider;

class DialogStartThread extends Thread {
    final DialogStepManager manager;

    DialogStartThread(DialogStepManager dialogStepManager) {
        super();
        manager = dialogStepManager;
    }

    @Override
    public void run() {
        manager.stopWorkers();
        RecognizerChannelProvider.releaseChannel();
    }
}
