/*
 * Plays an audio prompt over a background image in the given view, reusing one MediaPlayer across
 * calls. Each play resets the player and forces the screen to stay on. It installs a completion
 * listener that restores the caller's keep-screen-on flag and runs onDone, plus a prepared
 * listener that starts playback and schedules onAboutToEnd through the shared aboutToEnd handler.
 * pause and stop cancel that pending callback. After release the player cannot be used again.
 */
package com.velbetec.speechtrainer.player;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import app.logging.Logger;

import com.velbetec.speechtrainer.Drawables;
import com.velbetec.speechtrainer.dialog.MediaUris;

import java.io.IOException;

/**
 * Media player for audio prompts.
 */
public class AudioPlayer implements Playback {
	protected static final String TAG = null;
	
	final MediaPlayer player;
	final View view;
	/**
	 * Holds the about-to-end callback of the last prepared media, until a pause or stop drops it.
	 */
	Handler aboutToEnd;
	
	/**
	 * Initializes a new instance of the AudioPlayer class.
	 * @param view The view that shows the background image during media playback. 
	 */
	public AudioPlayer(View view) {
		this.view = view;
		player = new MediaPlayer();
	}
	
	@Override
	public void release() {
		player.release();
	} 
	
	@Override
	public void setImage(Uri image) {
		view.setBackgroundColor(Color.BLACK);
		// A null URI and a file that cannot be decoded both end in the missing-image resource.
		Drawable backgroundImage = (image == null) ? 
			null : Drawable.createFromPath(image.getPath());
		
		if (backgroundImage != null)
			view.setBackgroundDrawable(backgroundImage);
		else
			view.setBackgroundResource(Drawables.unit_missing_image);
	}
	
	@Override
	public void play(MediaUris media, Runnable onDone, final Runnable onAboutToEnd, 
		OnPreparedListener listener) {
	
		// Read before forcing the flag on so that completion can restore the caller's value.
		final boolean keepScreenOn = view.getKeepScreenOn();
		view.setKeepScreenOn(true);
		setImage(media.fallbackUri);
		// Returns the reused player to idle, so setDataSource is accepted after an earlier play.
		player.reset();
		
		if (onDone != null) {
			player.setOnCompletionListener(new AudioCompletionListener(this, keepScreenOn,
				onDone));
		} else {
			// Clears any listener left from an earlier call, so its onDone cannot fire for this
			// media.
			player.setOnCompletionListener(null);
		}
		
		player.setOnPreparedListener(new AudioPreparedListener(this, listener, onAboutToEnd));
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(view.getContext(), media.audioUri);
			player.prepareAsync();
		} catch (IOException e) {
			Logger.error(TAG, "Failed to prepare for playing audio file: " + media.audioUri);
			if (onDone != null) {
				// Runs onDone on this thread's looper 50 ms later, not inside play.
				Handler handler = new Handler();
				handler.postDelayed(onDone, 50);
			}
			e.printStackTrace();
		}
	}

	@Override
	public void pause() {
		// Cancels the pending about-to-end callback so it cannot fire while paused.
		if (aboutToEnd != null)
			aboutToEnd.removeCallbacksAndMessages(null);
		player.pause();
	}

	@Override
	public void stop() {
		if (aboutToEnd != null)
			aboutToEnd.removeCallbacksAndMessages(null);
		player.stop();
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}
}
