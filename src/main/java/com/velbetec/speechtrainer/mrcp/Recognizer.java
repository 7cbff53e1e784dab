/*
 * Adds connection checks, idle expiry and closing to the parent client interface that recognizers
 * implement.
 */
package com.velbetec.speechtrainer.mrcp;

import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider;

import java.io.IOException;

public interface Recognizer extends RecognizerChannelProvider.RecognizerClient {

	void verifyConnection() throws IOException;

	boolean isExpired();

	void close();

}
