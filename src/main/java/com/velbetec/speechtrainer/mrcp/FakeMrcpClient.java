/*
 * Scripted recognizer used in place of a server. After BaseMrcpClient's staged waits, it picks one
 * offered sentence by a fixed cyclic pattern, waits a reading-time delay and returns that sentence
 * as a success with a random score of 2 to 4.
 */
package com.velbetec.speechtrainer.mrcp;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.transport.Transport;
import com.velbetec.speechtrainer.mrcp.response.RecognitionResult.RecognizedWord;

public class FakeMrcpClient extends BaseMrcpClient {
	
	private static long SESSION_TIMEOUT_MS = 90 * 1000;

	/**
	 * Indices into the offered sentences, used in turn: second, first, second, second, then
	 * repeat.
	 */
	private int[] pattern = new int[] { 1, 0, 1, 1 };
	private int patternIndex = 0;
	private long lastFakeTime = 0;

	public FakeMrcpClient(Transport settings) {
		super(settings);
		
		patternIndex = 0;
	}

	@Override
	protected int getResponseTimeout() {
		return 6000;
	}

	@Override
	protected RecognitionResult doRecognize(Sentence[] sentences) {
		// A gap of more than 90 s since the last call restarts the pattern; the first call always
		// restarts it, since lastFakeTime starts at 0.
		if (lastFakeTime + SESSION_TIMEOUT_MS < System.currentTimeMillis()) {
			patternIndex = 0;
		}
		
		lastFakeTime = System.currentTimeMillis();
		int index = pattern[patternIndex % pattern.length];
		patternIndex++;
		// Indices past the end fall back to the last sentence, so with one sentence every call
		// picks it; an empty array leaves -1 and the lookup throws.
		if (index >= sentences.length) {
			index = sentences.length - 1;
		}

		Sentence sentence = sentences[index];

		int delay = calculateSentenceDelay(sentence);
		Logger.info("SP_ST PrsntMrcp", "Faking success " + index + " in " + delay + "ms...");

		// An abort or close during this delay turns the result into MrcpClientDead.
		boolean alive = waitForResponse(delay);
		if (!alive) {
			return new ErrorResult(MrcpResultCode.MrcpClientDead);
		}

		String utterance = sentence.getText();
		int responseIndex = sentence.getIndex();
		int score = TrainerApplication.getRandom().nextInt(3) + 2;// 2-4

		Logger.info("SP_ST PrsntMrcp", "Faking presentation success with score " + score + " for sentence " + responseIndex);

		RecognizedWord[] recognizedWords = splitToWords(score, sentence.getText());
		
		return new SuccessResult(utterance, responseIndex, score, recognizedWords);
	}
}
