/*
 * Thread that stops the recording workers it was given, in the order splitter, encoder, RTP
 * sender, disk writer, and skips any that are null. The references are final fields set in the
 * constructor, so later changes to the manager's worker fields do not change which workers this
 * thread stops.
 */
package com.velbetec.speechtrainer.dialog;

import app.logging.Logger;

import com.velbetec.speechtrainer.worker.DataSplitter;
import com.velbetec.speechtrainer.worker.DiskWriter;
import com.velbetec.speechtrainer.worker.EncodingWorker;
import com.velbetec.speechtrainer.worker.RtpAudioSendingWorker;

class WorkerStopThread extends Thread {
    final DialogStepManager manager;
    final DataSplitter splitter;
    final EncodingWorker encoder;
    final RtpAudioSendingWorker sender;
    final DiskWriter disk;

    /**
     * Any worker may be passed as null; run then skips it.
     */
    WorkerStopThread(DialogStepManager dialogStepManager, final DataSplitter splitter, final EncodingWorker encoder,
            final RtpAudioSendingWorker sender, final DiskWriter disk) {
        super();
        manager = dialogStepManager;
        this.splitter = splitter;
        this.encoder = encoder;
        this.sender = sender;
        this.disk = disk;
    }

    @Override
    public void run() {
        if (splitter != null) {
            Logger.debug("SP_ST DialogStepManager", "Stopping workers.... (splitter)");
            this.splitter.stop();
        }

        if (encoder != null) {
            Logger.debug("SP_ST DialogStepManager", "Stopping workers.... (encoder)");
            this.encoder.stop();
        }

        if (sender != null) {
            Logger.debug("SP_ST DialogStepManager", "Stopping workers.... (sender)");
            this.sender.stop();
        }
        if (disk != null) {
            Logger.debug("SP_ST DialogStepManager", "Stopping workers.... (disk)");
            this.disk.stop();
        }
        // Logged only after every non-null worker's stop call has returned; an exception from a
        // stop call ends the thread before this line.
        Logger.debug("SP_ST DialogStepManager", "Workers stopped");
    }
}
