/*
 * Sends RTP packets as UDP datagrams from a socket bound to a chosen local port to one remote host
 * and port fixed at construction.
 */
package com.velbetec.speechtrainer.transport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpTransport implements Transport {

    private final InetAddress remoteAddress;
    private final int remotePort;
    private final DatagramSocket socket;
        
    public UdpTransport(final String remoteHost, final int remotePort, final int localPort) throws SocketException,
            UnknownHostException {
        super();
        // Resolves the host name first, so an unknown host throws before any socket is bound;
        // binding a port already in use throws SocketException.
        this.remoteAddress = InetAddress.getByName(remoteHost);
        this.remotePort = remotePort;
        this.socket = new DatagramSocket(localPort);
        this.socket.setReuseAddress(true);
    }
    
    public void send(RtpPacket data) throws IOException {
        final byte[] buffer = new byte[1024];
        final DatagramPacket packet = new DatagramPacket(buffer, 0, buffer.length);
        // setData resets the length to the whole array, so setLength must come after it for only
        // data.length bytes to be sent.
        packet.setData(data.buffer);
        packet.setLength(data.length);
        packet.setAddress(remoteAddress);
        packet.setPort(remotePort);            
        socket.send(packet);
    }
    
    public void close() {
        // Closing frees the local port, which SipClient.openRtp relies on before binding the next
        // transport.
        socket.close();
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }
    
    public InetAddress getRemoteAddress() {
        return remoteAddress;
    }
    
    public int getRemotePort() {
        return remotePort;
    }    
}
