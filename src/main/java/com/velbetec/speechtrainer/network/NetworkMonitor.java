package com.velbetec.speechtrainer.network;

import com.velbetec.speechtrainer.codecs.CodecQuality;

/**
 * Timers measure request round trips; each start must be followed by a response or cancel for
 * measurements to stay accurate.
 */
public interface NetworkMonitor {

	public void onSipResponse();

	public void onMrcpResponse();

	public void startSipTimer();

	public void cancelSipTimer();

	/* It works out the average round trip time,
	 * or uses a safe default. Returns milliseconds. */
	public int getResponseTimeout();

	/* Returns milliseconds. */
	public int getMaxTimeout();

	/* Chooses whether high, medium or low quality codec would be used. */
	public CodecQuality getCodecQuality();

	public void startMrcpTimer();

	public void stopMrcpTimer();

	/* Returns the desired voice packet size. */
	public int getPacketSize();
}
