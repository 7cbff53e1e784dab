package com.velbetec.speechtrainer.transport;

import java.io.IOException;
import java.net.InetAddress;

/** An interface for Transport implementations.  
 */
public interface Transport {

    /** Sends data to the network. */
    void send(RtpPacket data) throws IOException;
    
    /** Close the socket. */
    void close();

    /** Returns the port of the local socket where it listens for data. */
    int getLocalPort();
    
    /** Returns the address of the remote host to which this transport is connected. */
    InetAddress getRemoteAddress(); 
    
    /** Returns the port of the remote host to which this transport is connected. */
    int getRemotePort();     
}
