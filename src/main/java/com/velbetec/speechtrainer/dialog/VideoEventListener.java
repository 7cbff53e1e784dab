package com.velbetec.speechtrainer.dialog;

/**
 * An interface for listeners of video events
 */
public interface VideoEventListener {
	/** Called when the video is about to end **/
	void onVideoAboutToEnd();
	/** Called when the video has ended **/
	void onVideoEnded();
}
