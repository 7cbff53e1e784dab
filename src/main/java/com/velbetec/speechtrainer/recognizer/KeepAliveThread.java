/*
 * Background loop that keeps one RecognizerChannel connected. When a reconnect is pending it
 * connects, then sleeps on the channel's lock for up to 20 s. If the idle recognizer has expired
 * it releases the channel; otherwise it sends SIP and MRCP keep-alives. requestReconnect and stop
 * wake it through that lock. It runs while shouldReconnect allows, and on exit detaches and closes
 * the connections, releases the provider's channel and returns the service keep-alive handle taken
 * at start.
 */
package com.velbetec.speechtrainer.recognizer;

import android.content.Context;

import app.logging.Logger;

import com.velbetec.speechtrainer.OriginOfLifeService;

class KeepAliveThread extends Thread{

    final RecognizerChannel channel;
    final Context context;

    KeepAliveThread(RecognizerChannel channel, Context context) {
	        this.channel = channel;
	        this.context = context;
	    }
    @Override
    public void run() {
    	super.run();
        Logger.info("SP_ST RecognizerChannel", "RecognizerChannel thread started!");
        // Held for the thread's whole life and handed back at the end of run.
        Object originOfLifeHandle = OriginOfLifeService.keepAlive(context);
        channel.reconnectPending = true;
	        channel.retryCount = 0;
        while (channel.shouldReconnect()) {
            try {
                boolean connect;
                synchronized (channel.lock) {
                	connect = channel.reconnectPending;
                }
                // Counts an attempt; it is reset to 0 only after the connect step passes, so an
                // exception leaves it raised and ten failures in a row make shouldReconnect end
                // the loop.
                channel.retryCount++;
                if (connect) {
                	channel.connect();
                }
                synchronized (channel.lock) {
                	channel.retryCount = 0;
                	channel.reconnectPending = false;
                	// Woken early by notifyAll from requestReconnect or stop; otherwise this is
                	// the 20 s keep-alive period.
                	channel.lock.wait(20 * 1000L);
                    if (channel.working && !channel.reconnectPending && channel.sipConnection != null) {
                        // Only do SIP keep alive if connection is established
                        if (channel.mrcpClient.isExpired()) {
                            Logger.info("SP_ST RecognizerChannel", "Closing recognizing channel due to inactivity. It will come up when needed.");
                            // Stopping the provider's channel clears working, so the loop ends
                            // after this pass.
                            RecognizerChannelProvider.releaseChannel();
                        } else {
                            try {
                                Logger.debug("SP_ST RecognizerChannel", "Performing keep alive SIP");
                                channel.sipConnection.sendKeepAlive();
                                Logger.debug("SP_ST RecognizerChannel", "Performing keep alive MRCP");
                                channel.mrcpClient.verifyConnection();
                            } catch (Exception e) {
                                // Sets reconnectPending, so the next pass calls connect.
                                channel.requestReconnect();
                                Logger.error("SP_ST RecognizerChannel", "Failed to perform SIP keep-alive. Requesting channel recreation.");
                            }
                        }
                    }
                }
            } catch (SecurityException se) {
                Logger.warning("SP_ST RecognizerChannel", "Got a security error from SIP server. Closing the connection.");
                RecognizerChannelProvider.releaseChannel();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (channel.working) {
                        // Backs off before the next attempt, unless the channel was stopped.
                        Thread.sleep(2500);
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
        channel.detachAndCloseAsync();
        RecognizerChannelProvider.releaseChannel();
        OriginOfLifeService.releaseKeepAlive(context, originOfLifeHandle);
        Logger.info("SP_ST RecognizerChannel", "RecognizerChannel thread ended!");
    }
}
