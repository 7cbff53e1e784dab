/*
 * Stands in for a SIP connection when no server is used: each call only sleeps for a random delay.
 * connect hands back a FakeMrcpClient over a DummyTransport aimed at the local host on port 5060.
 */
package com.velbetec.speechtrainer.sip;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.mrcp.FakeMrcpClient;
import com.velbetec.speechtrainer.mrcp.Recognizer;
import com.velbetec.speechtrainer.transport.DummyTransport;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SimulatedConnector implements Connector {
	
	@Override
	public void sendKeepAlive() {
        // Waits 100 to 199 ms; an interrupt ends the wait early and is only printed.
        final long waitTime = 100 + TrainerApplication.getRandom().nextInt(100);
        try {
            Thread.sleep(waitTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
	}

	@Override
    public Recognizer connect() throws UnknownHostException {
        // Waits 150 to 1649 ms before returning, and getLocalHost can throw UnknownHostException.
        final long waitTime = 150 + TrainerApplication.getRandom().nextInt(1500);
        try {
            Thread.sleep(waitTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return new FakeMrcpClient(new DummyTransport(InetAddress.getLocalHost(), 5060));
    }

    @Override
    public void close() {
        // Waits 50 to 149 ms.
        final long waitTime = 50 + TrainerApplication.getRandom().nextInt(100);
        try {
            Thread.sleep(waitTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
