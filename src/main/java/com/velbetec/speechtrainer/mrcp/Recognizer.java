package com.velbetec.speechtrainer.mrcp;

import com.velbetec.speechtrainer.recognition.RecognitionManager;

import java.io.IOException;

public interface Recognizer extends RecognitionManager.RecognitionEngine {

	void verifyConnection() throws IOException;

	boolean isExpired();

	void close();

}
