/*
 * Background thread that starts recording for a step once all its conditions hold. Under the
 * manager's state lock it checks that the video has ended, audio was requested, and the step is
 * neither done nor cancelled. It then starts audio saving and each worker that is present, shows
 * the user's sentences on the UI, waits for that to finish, and tells the host that recording
 * started.
 */
package com.velbetec.speechtrainer.dialog;

import app.logging.Logger;

class ShowSentencesThread extends Thread {
    final DialogStepManager manager;

    ShowSentencesThread(DialogStepManager dialogStepManager) {
        super();
        manager = dialogStepManager;
    }

    @Override
    public void run() {
        Logger.debug("SP_ST DialogStepManager", "showUserSentencesIfAllIsReady run");
        synchronized (manager.stateLock) {
            Logger.debug("SP_ST DialogStepManager", "showUserSentencesIfAllIsReady passed lock mVideoEnded "
                    + manager.videoEnded + " mRtpSenderReady " + manager.audioRequested
                    + " mUserOptionsShowed " + manager.stepDone + " mCanceled " + manager.cancelled);
            if ((manager.videoEnded && manager.audioRequested && !manager.stepDone) && !manager.cancelled) {
                // Set before anything starts, so a second run that gets the lock later sees the
                // step done and does nothing.
                manager.stepDone = true;
                Logger.debug("SP_ST DialogStepManager", "Starting audio capture, encoding and sending via RTP");
                manager.audioInput.startSaving();
                if (manager.splitter != null)
                    manager.splitter.start();

                if (manager.encoder != null)
                    manager.encoder.start();

                if (manager.recordingWriter != null)
                    manager.recordingWriter.start();

                if (manager.rtpSender != null)
                    manager.rtpSender.start();

                Logger.debug("SP_ST DialogStepManager", "Showing user sentences");
                manager.runOnUiAndWait(new ShowSentencesRunnable(this));
                manager.host.onRecordingStarted();
            }
        }
    }
}
