package com.velbetec.speechtrainer.sip;

import com.velbetec.speechtrainer.mrcp.Recognizer;

import java.io.IOException;

/**
 * Session setup used in this order: connect for a recognizer, keep-alives meanwhile, then close.
 */
public interface Connector {
	
	void sendKeepAlive() throws IOException;

	Recognizer connect() throws IOException;
	
	void close();
}
