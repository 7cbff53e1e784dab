/*
 * A thread that passes one SIP connector and one recognizer to the owning channel's
 * closeConnections, so closing them cannot block the thread that detached them.
 */
package com.velbetec.speechtrainer.recognizer;

import com.velbetec.speechtrainer.mrcp.Recognizer;
import com.velbetec.speechtrainer.sip.Connector;

// Closes the given connections off the calling thread.
class ConnectionCloser extends Thread {
    /**
     * Either connection may be null; closeConnections skips nulls.
     */
    final RecognizerChannel channel;
    final Connector sipConnection;
    final Recognizer mrcpChannel;

    ConnectionCloser(RecognizerChannel channel, Connector sipConnection, Recognizer mrcpChannel) {
        this.channel = channel;
        this.sipConnection = sipConnection;
        this.mrcpChannel = mrcpChannel;
    }

    @Override
    public void run() {
    	super.run();
    	channel.closeConnections(sipConnection, mrcpChannel);
    }
}
