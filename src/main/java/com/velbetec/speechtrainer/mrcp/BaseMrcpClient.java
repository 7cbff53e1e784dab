/*
 * Stands in for a speech recognizer by timing the stages of a recognition with random waits
 * instead of talking to a server. recognize records lastResponseTime, waits, fires onProgress,
 * waits, fires onSpeechStart, waits getResponseTimeout() ms and then hands off to doRecognize; a
 * subclass must supply both of those, since the base versions throw. abort and close zero
 * lastResponseTime and notify the shared lock, so a waitForResponse in progress wakes early and
 * reports the client as gone.
 */
package com.velbetec.speechtrainer.mrcp;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.transport.Transport;
import com.velbetec.speechtrainer.mrcp.MrcpClient.MrcpListener;
import com.velbetec.speechtrainer.mrcp.response.RecognitionResult.RecognizedWord;

import java.util.ArrayList;

public class BaseMrcpClient implements Recognizer {
	private final Transport rtpTransport;

	private MrcpListener listener = null;
	
	private final Object lock = new Object();
	/**
	 * Nonzero only between a recognize call and the next abort or close; waitForResponse reads it
	 * to tell a live wait from a cancelled one.
	 */
	private long lastResponseTime = 0;
	
	public BaseMrcpClient(Transport settings) {
		this.rtpTransport = settings;
	}

	/**
	 * Reading time at 4.2 characters per second, minus the response timeout already spent in
	 * recognize, with a floor of 100 ms. For 42 characters and a 6000 ms timeout: 42 / 4.2 * 1000
	 * = 10000, minus 6000 gives 4000; 10 characters give 2380 - 6000, which is raised to 100.
	 */
	protected int calculateSentenceDelay(Sentence sentence) {
		int delay = (int) (((float) sentence.getText().length()) / 4.2f * 1000.0f) - getResponseTimeout();
		Logger.debug("SP_ST FMrcp", "calculateSentenceDelay with length " + sentence.getText().length() + " will require " + delay + "ms");
		if (delay < 100) {
			delay = 100;
		}
		return delay;
	}
	
	@Override
	public RecognitionResult recognize(Sentence[] sentences) {
		// Must be set before the first wait, because waitForResponse returns false while this is
		// 0.
		lastResponseTime = System.currentTimeMillis();
		
		if (!waitForResponse(TrainerApplication.getRandom().nextInt(500) + 100)) {
			return new ErrorResult(MrcpResultCode.MrcpClientDead);
		}
		
		if (listener != null) {
			listener.onProgress(rtpTransport);
		}
		
		if (!waitForResponse(TrainerApplication.getRandom().nextInt(1000) + 500)) {
			return new ErrorResult(MrcpResultCode.MrcpClientDead);
		}
		
		if (listener != null) {
			listener.onSpeechStart();
		}
		
		// Its result is ignored, so an abort during this wait is only noticed if doRecognize waits
		// again.
		waitForResponse(getResponseTimeout());
		
		return doRecognize(sentences);
	}

	protected int getResponseTimeout() {
		throw new NullPointerException();
	}
	
	protected RecognitionResult doRecognize(Sentence[] sentences) {
		throw new NullPointerException();
	}

	@Override
	public void verifyConnection() {
		int delay = TrainerApplication.getRandom().nextInt(50) + 50;
		
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void abort() {
		int delay = TrainerApplication.getRandom().nextInt(500) + 500;
		
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Zeroing before notifyAll makes the woken waiter see a cancelled client; it also makes
		// isExpired true, since the time elapsed since 0 is far over three minutes.
		lastResponseTime = 0;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	@Override
	public boolean isExpired() {
		return (System.currentTimeMillis() - lastResponseTime > 3 * 60 * 1000);
	}
	
	@Override
	public void close() {
		int delay = TrainerApplication.getRandom().nextInt(100) + 50;
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		lastResponseTime = 0;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	
	@Override
	public void setListener(MrcpListener listener) {
		this.listener = listener;
	}

	/**
	 * Waits up to the given delay, or until the client is aborted or closed.
	 * @param delay
	 * @return false if the client was aborted or closed, true otherwise.
	 */
	protected boolean waitForResponse(int delay) {
		try {
			synchronized (lock) {
				// Object.wait(0) would block with no limit; every caller here passes at least 100
				// ms.
				lock.wait(delay);
			}
			return (lastResponseTime > 0);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// An interrupt counts as still alive, so recognition carries on.
			return true;
		}
	}

	protected RecognizedWord[] splitToWords(int score, String text) {
		// Splitting on a single space yields an empty word for each extra space, and each of those
		// still gets a score.
		String[] words = text.split(" ");
		ArrayList<RecognizedWord> result = new ArrayList<RecognizedWord>();
		for (String word : words) {
			// nextInt(2) - 1 is -1 or 0, so each word gets the given score or one less; with
			// scores 2 to 4 the words fall between 1 and 4. The same value is used for both
			// rawGrade and confidence.
			int adjustedConfidence = TrainerApplication.getRandom().nextInt(2) - 1;
			int wordScore = score + adjustedConfidence;
			if (wordScore > 4) {
				wordScore = 4;
			}
			result.add(new RecognizedWord(word, wordScore, wordScore));
		}
		return result.toArray(new RecognizedWord[0]);
	}
}
