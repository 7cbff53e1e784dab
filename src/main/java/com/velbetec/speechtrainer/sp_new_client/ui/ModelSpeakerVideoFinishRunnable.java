/*
 * Runnable form of finish() for the model-speaker video activity, so closing that activity can be
 * posted or scheduled.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class ModelSpeakerVideoFinishRunnable implements Runnable {

    final SpModelSpeakerVideoUiActivity activity;

    ModelSpeakerVideoFinishRunnable(final SpModelSpeakerVideoUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.finish();
    }

}
