package com.velbetec.speechtrainer.sip;

import com.velbetec.speechtrainer.TrainerApplication;

import java.io.IOException;

public class SipConnectorFactory {
    public static Connector create() throws IOException {
        // When the settings report active, the simulated connector is used and no SIP socket is
        // opened.
        if (TrainerApplication.getSettings().isActive()) {
        	return new SimulatedConnector();
        }
        return new SipClient();
    }
}
