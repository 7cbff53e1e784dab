/*
 * Failed recognition: empty text, sentence index -1, and the given failure code.
 */
package com.velbetec.speechtrainer.mrcp;

public class ErrorResult extends RecognitionResult {
	public ErrorResult(MrcpResultCode resultCode) {
		super("", -1, resultCode);
	}
}
