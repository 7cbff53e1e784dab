/*
 * Base for recognize results: a Sentence holding the utterance text and sentence index, plus an
 * outcome code.
 */
package com.velbetec.speechtrainer.mrcp;

public abstract class RecognitionResult extends Sentence {

	private final MrcpResultCode status;
	
	protected RecognitionResult(String text, int index, MrcpResultCode status) {
		super(text, index);
		this.status = status;
	}
}
