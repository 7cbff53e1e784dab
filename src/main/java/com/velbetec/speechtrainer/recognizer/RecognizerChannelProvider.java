/*
 * Holds at most one RecognizerChannel in a static field, created on demand by getChannel and
 * stopped and dropped by releaseChannel; both are synchronized on the class, so they never
 * interleave. The interfaces define what callers may do with a channel: recognize, set a listener
 * and abort, plus wait for a connection and request a reconnect.
 */
package com.velbetec.speechtrainer.recognizer;

import android.content.Context;

import app.logging.Logger;

import com.velbetec.speechtrainer.mrcp.MrcpClient;

import java.io.IOException;

public class RecognizerChannelProvider {
    public enum ChannelState {
        Connected, Disconnected, NetworkError, NoLicenseError, NoSessionKeyError
    }

    public interface RecognizerClient {
        com.velbetec.speechtrainer.mrcp.RecognitionResult recognize(com.velbetec.speechtrainer.mrcp.Sentence[] sentences) throws IOException;

        void setListener(MrcpClient.MrcpListener listener);

        void abort();
    }

    public interface RecognizerChannelApi extends RecognizerClient {
        ChannelState waitForConnection(int timeout);

        void requestReconnect();
    }

    private static RecognizerChannel channel;
    private static Context context;

    public static synchronized RecognizerChannelApi getChannel() {
        if (channel == null) {
            // Uses whatever context setContext last stored; after releaseChannel the next call
            // builds a fresh channel with its own keep-alive thread.
            channel = new RecognizerChannel(context);
        }
        return channel;
    }

    public static void setContext(Context newContext) {
        context = newContext;
    }

    public static synchronized void releaseChannel() {
        Logger.info("SP_STRecognizerChannelProvider", "releaseChannel requested");
        if (channel != null) {
            Logger.info("SP_STRecognizerChannelProvider", "Killing recognize channel...");
            channel.stop();
        }
        channel = null;
    }
}
