/*
 * A Transport that sends nothing: it keeps the given remote address and port and makes up an even
 * local port, while send and close do nothing.
 */
package com.velbetec.speechtrainer.transport;

import com.velbetec.speechtrainer.TrainerApplication;

import java.net.InetAddress;

public class DummyTransport implements Transport {

    private final InetAddress remoteAddress;
    private final int remotePort;
    private final int localPort;

    public DummyTransport(InetAddress remoteAddress, int remotePort) {
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
        // nextInt gives 0..16383; adding 1024 and doubling yields an even port from 2048 to 34814,
        // e.g. 0 gives 2048.
        localPort = (TrainerApplication.getRandom().nextInt(16 * 1024) + 1024) * 2;
    }

    @Override
    public void send(RtpPacket packet) { }

    @Override
    public void close() {
    }

    @Override
    public int getLocalPort() {
        return localPort;
    }

    @Override
    public InetAddress getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public int getRemotePort() {
        return remotePort;
    }
}
