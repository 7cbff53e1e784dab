package com.velbetec.speechtrainer.sip;

import com.velbetec.speechtrainer.TrainerApplication;

import java.io.IOException;

public class SipConnectorFactory {
    public static Connector create() throws IOException {
        // In fake mode, the simulated connector is used and no SIP socket is
        // opened.
        if (TrainerApplication.getSettings().isFakeMode()) {
        	return new SimulatedConnector();
        }
        return new SipClient();
    }
}
