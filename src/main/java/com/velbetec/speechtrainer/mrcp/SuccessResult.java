/*
 * Successful recognition: the matched sentence's text and index, an overall score, and per-word
 * scores, which are null when the server sent no word data.
 */
package com.velbetec.speechtrainer.mrcp;

import com.velbetec.speechtrainer.mrcp.response.RecognitionResult.RecognizedWord;

public class SuccessResult extends RecognitionResult {

	private final int score;
	private final RecognizedWord[] words;

	public SuccessResult(String text, int index, int score, RecognizedWord[] recognizedWords) {
		super(text, index, MrcpResultCode.Success);
		this.score = score;
		this.words = recognizedWords;
	}

	public int getScore() {
		return score;
	}

	public RecognizedWord[] getWords() {
		return words;
	}
	
}
