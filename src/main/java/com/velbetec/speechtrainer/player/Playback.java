package com.velbetec.speechtrainer.player;

import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;

import com.velbetec.speechtrainer.dialog.MediaUris;

/**
 * Common surface for audio and video players; calls are made from a thread with a looper.
 */
public interface Playback {
	
	/**
	 * Frees the resources used by the playback instance.
	 */
	public abstract void release();
	
	/**
	 * Sets the currently displayed background image.
	 * @param image The URI of the image to display. The player may choose to display a
	 * placeholder if this parameter is specified as null. 
	 */
	public abstract void setImage(Uri image);

	/**
	 * Begins playback of the requested media.
	 * @param media The media URIs to play back.
	 * @param onDone A handler to run just after the playback finishes.
	 * @param onAboutToEnd A handler to run a short time before the playback finishes.
	 * @param listener An {@code OnPrepared} callback to run as soon as the audio data or 
	 * the first video frame is available.
	 */
	public abstract void play(MediaUris media, Runnable onDone, Runnable onAboutToEnd,
		OnPreparedListener listener);

	/**
	 * Pauses playback.
	 */
	public abstract void pause();

	/**
	 * Stops playback.
	 */
	public abstract void stop();

	/**
	 * Gets a value indicating if the player is currently playing. 
	 */
	public abstract boolean isPlaying();

}
