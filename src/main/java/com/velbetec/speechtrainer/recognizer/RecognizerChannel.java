/*
 * One SIP connection and its MRCP recognizer, shared between callers that recognize or abort and a
 * KeepAliveThread that connects and keeps them alive. Three monitors split the state: connectLock
 * serializes building connections; lock guards the current connector, recognizer, listener and
 * reconnect flags, and is what the keep-alive thread waits on; stateLock guards the ChannelState
 * that waitForConnection blocks on. connect detaches and asynchronously closes the old pair,
 * builds a new one, publishes it under lock, then sets and signals the state.
 */
package com.velbetec.speechtrainer.recognizer;

import android.content.Context;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.mrcp.MrcpClient;
import com.velbetec.speechtrainer.mrcp.RecognitionResult;
import com.velbetec.speechtrainer.mrcp.Recognizer;
import com.velbetec.speechtrainer.mrcp.Sentence;
import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider.ChannelState;
import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider.RecognizerChannelApi;
import com.velbetec.speechtrainer.sip.Connector;
import com.velbetec.speechtrainer.sip.SipConnectorFactory;
import com.velbetec.speechtrainer.sync.LmsConnector;

import java.io.IOException;

class RecognizerChannel implements RecognizerChannelApi {
    private final Object connectLock = new Object(); // Lock used to prevent concurrent connects
    final Object lock = new Object();
    int retryCount = 0;
    boolean reconnectPending;

    private MrcpClient.MrcpListener listener = null;

    private final Object stateLock = new Object();
    private ChannelState state = ChannelState.Disconnected;

    Connector sipConnection;
    Recognizer mrcpClient;
    boolean working = true;
    private final Thread keepAliveThread;

    /**
     * Starting the thread here means the first connect happens in the background; callers use
     * waitForConnection to learn its outcome.
     */
    public RecognizerChannel(Context context) {
        keepAliveThread = new KeepAliveThread(this, context);
        keepAliveThread.start();
    }

    private RecognitionResult recognizeWithRetry(Sentence[] sentences, boolean allowRetry) throws IOException {
        RecognizerChannelProvider.RecognizerClient client;
        boolean shouldRetry;
        synchronized (lock) {
            // Only a snapshot is read under lock; the network call runs outside it, so keep-alive
            // and reconnect are not blocked during recognition.
            client = mrcpClient;
        }
        try {
            if (client == null) {
                Logger.warning("SP_ST RecognizerChannel", "No MRCP client! Returning null response.");
                // Caught by the catch below, so a missing client takes the same path as a socket
                // error.
                throw new IOException("No MRCP Client");
            } else {
                return client.recognize(sentences);
            }
        } catch (IOException ioex) {
            synchronized (lock) {
                // An unchanged client, including null staying null, means nobody has reconnected
                // since the snapshot, so this call handles recovery.
                shouldRetry = client == mrcpClient;
            }
            if (shouldRetry) {
                synchronized (stateLock) {
                    state = ChannelState.NetworkError;
                }
                ioex.printStackTrace();
                // One retry only: the recursive call passes false, so a second failure is thrown.
                if (allowRetry) {
                    Logger.warning("SP_ST RecognizerChannel", "Got IO error from socket, will try to reconnect once...");
                    connect();
                    return recognizeWithRetry(sentences, false);
                } else {
                    throw ioex;
                }
            } else {
                // Client was already reconnected by a different thread
                return recognizeWithRetry(sentences, false);
            }
        }
    }

    /**
     * Accepts nulls, so a partly built pair from a failed connect can be passed as is.
     */
    void closeConnections(Connector sipConnection, Recognizer mrcpChannel) {
        if (sipConnection != null) {
            sipConnection.close();
        }
        if (mrcpChannel != null) {
            mrcpChannel.close();
        }
    }

    final void detachAndCloseAsync() {
        Connector sipConnection;
        Recognizer mrcpChannel;
        // Clearing the fields under lock makes concurrent callers see no client at once; the close
        // itself runs on a ConnectionCloser thread.
        synchronized (lock) {
            sipConnection = this.sipConnection;
            this.sipConnection = null;
            mrcpChannel = this.mrcpClient;
            this.mrcpClient = null;
        }
        new ConnectionCloser(this, sipConnection, mrcpChannel).start();
    }

    final void connect() throws IOException {
        // The old pair is dropped before the new one is built, so during a reconnect recognize
        // finds no client.
        detachAndCloseAsync();
        Recognizer mrcpChannel = null;
        Connector sipConnection = null;
        synchronized (connectLock) {

            try {
                Logger.info("SP_ST RecognizerChannel", String.format("Connecting to SIP server at %s:%d", TrainerApplication.getSettings().getSipServerAddress(), TrainerApplication.getSettings().getSipServerPort()));
                sipConnection = SipConnectorFactory.create();

                Logger.debug("SP_ST RecognizerChannel", "Creating MRCP channel...");

                mrcpChannel = sipConnection.connect(); // Establish an MRCP connection
                mrcpChannel.setListener(listener);
            } catch (IOException ioex) {
                synchronized (stateLock) {
                    state = ChannelState.NetworkError;
                    // Waiters in waitForConnection wake but keep waiting, since only Connected
                    // ends their loop before the timeout.
                    stateLock.notifyAll();
                }
                closeConnections(sipConnection, mrcpChannel);
                throw ioex;
            } catch (SecurityException se) {
                synchronized (stateLock) {
                    // An expired user id gives NoLicenseError; any other security failure gives
                    // NoSessionKeyError.
                    state = LmsConnector.isExpired(TrainerApplication.getStatsTracker().getConnection().getUserId()) ? ChannelState.NoLicenseError : ChannelState.NoSessionKeyError;
                    stateLock.notifyAll();
                }
                closeConnections(sipConnection, mrcpChannel);
                throw se;
            }
        }

        synchronized (lock) {
            this.sipConnection = sipConnection;
            this.mrcpClient = mrcpChannel;
            // Reapplies under lock any listener set while the connection was being built.
            mrcpChannel.setListener(listener);
        }
        // State is set only after publishing, so a waiter that sees Connected also finds the new
        // client.
        synchronized (stateLock) {
            state = ChannelState.Connected;
            stateLock.notifyAll();
        }
    }

    final boolean shouldReconnect() {
        if (working) {
            // Example: after the tenth consecutive failed pass retryCount is 10, so this logs,
            // resets it to 0 and returns false, ending the keep-alive loop.
            if (retryCount < 10) {
                return LmsConnector.canUseSip();
            } else {
                Logger.warning("SP_ST RecognizerChannel", "Tried to re-connect to SIP server way too many times (" + retryCount + " times). I'll give up.");
                retryCount = 0;
            }
        } else {
            Logger.debug("SP_ST RecognizerChannel", "Recognizer channel is marked as NOT WORKING");
        }
        return false;
    }

    @Override
    public RecognitionResult recognize(Sentence[] sentences) throws IOException {
        // Called with allowRetry false, so a failure leads to no reconnect here unless another
        // thread already replaced the client.
        return recognizeWithRetry(sentences, false);
    }

    @Override
    public ChannelState waitForConnection(int timeout) {
        synchronized (stateLock) {
            if (state == ChannelState.Connected) {
                return ChannelState.Connected;
            }
            try {
                // Waits against a fixed deadline: for timeout 5000, a notify at 1200 ms leaves
                // millisToWait about 3800, so early or spurious wake-ups do not extend the total
                // wait.
                long now = System.currentTimeMillis();
                long endTime = now + timeout;
                long millisToWait = timeout;
                while (state != ChannelState.Connected && millisToWait > 0) {
                    if (TrainerApplication.getSettings().isDebugLogEnabled()) {
                        Logger.debug("SP_ST RecognizerChannel", "Waiting for connection for " + millisToWait + "ms...");
                    }
                    stateLock.wait(millisToWait);
                    millisToWait = endTime - System.currentTimeMillis();
                }
                Logger.info("SP_ST RecognizerChannel", "Done waiting for connection. Connection state is " + state);
                // After the deadline this may be an error state set by connect; a timeout of zero
                // or less returns the current state without waiting.
                return state;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return ChannelState.Disconnected;
        }
    }

    public void stop() {
        synchronized (stateLock) {
            // Error states are left as they are.
            if (state == ChannelState.Connected) {
                state = ChannelState.Disconnected;
            }
        }
        // Clearing working and then notifying lock wakes the keep-alive thread from its 20 s wait,
        // so shouldReconnect returns false and the thread shuts down.
        working = false;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void setListener(MrcpClient.MrcpListener listener) {
        synchronized (lock) {
            // Stored so connect applies it to every later recognizer too.
            this.listener = listener;
            if (this.mrcpClient != null) {
                this.mrcpClient.setListener(listener);
            }
        }
    }

    @Override
    public void abort() {
        RecognizerChannelProvider.RecognizerClient client;
        synchronized (lock) {
            client = mrcpClient;
        }
        if (client == null) {
            Logger.warning("SP_ST RecognizerChannel", "No MRCP client! Returning null response.");
        } else {
            client.abort();
        }
    }

    @Override
    public void requestReconnect() {
        Logger.debug("SP_ST RecognizerChannel", "Sip/Mrcp clients are disconnected! Requesting reconnecting");
        synchronized (stateLock) {
            state = ChannelState.Disconnected;
        }
        synchronized (lock) {
            // Resetting retryCount gives the keep-alive thread a fresh ten attempts.
            this.retryCount = 0;
            this.reconnectPending = true;
            this.lock.notifyAll();
        }
    }
}
