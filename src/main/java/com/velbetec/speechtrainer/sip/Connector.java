package com.velbetec.speechtrainer.sip;

import com.velbetec.speechtrainer.mrcp.Recognizer;

import java.io.IOException;

/**
 * Session setup used in this order: register, connect for a recognizer, then close.
 */
public interface Connector {
	
	void register() throws IOException;

	Recognizer connect() throws IOException;
	
	void close();
}
