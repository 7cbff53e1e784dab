package com.velbetec.speechtrainer.player;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import app.logging.Logger;

import com.velbetec.speechtrainer.Drawables;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.dialog.MediaUris;

/**
 * Media player used for units with video.
 */
public class VideoPlayer implements Playback {
	final VideoView view;
	/**
	 * Set only on Zii devices and never cleared, so later plays reapply the last saved drawable.
	 */
	Drawable savedBackground = null;
	boolean prepared = false;
	/**
	 * A stop requested before preparation; cleared when it takes effect or a new video is played.
	 */
	boolean stopRequested = false;
	/**
	 * Holds the about-to-end callback of the last prepared video, until a pause or stop drops it.
	 */
	Handler aboutToEnd;
	
	/**
	 * Initializes a new instance of the VideoPlayer class.
	 * @param view The video view that is expected to be set as the visible surface for
	 * media playback. 
	 */
	public VideoPlayer(VideoView view) {
		this.view = view;
	}
	
	@Override
	public void release() {
		// Nothing to release
	}
	
	final void onVideoPrepared(Runnable onDone, OnPreparedListener listener, 
			MediaPlayer mp) {
		
		// Detaches so re-preparing the view does not run this setup twice.
		view.setOnPreparedListener(null);
		// The layout fix applies only to Zii models below SDK 8.
		if (needsZiiFix())
			tryFixForZii();	
		
		if (listener != null)
			listener.onPrepared(mp);
		
		if (onDone != null) {
			// The lead time comes from the phone-state listener; e.g. 10000 ms video and 1500 ms
			// interval give 8500 ms, floored at 0.
			int endInterval = Math.max(mp.getDuration() -
				TrainerApplication.getNetworkMonitor().getResponseTimeout(), 0);
			
			if (TrainerApplication.getSettings().isVerboseLogging()) {
				Logger.debug("SP_VideoPlayer", 
					"Video duration is " + mp.getDuration() + 
					"ms. Will call 'onAboutToEnd' in " + endInterval + "ms...");
			}
			
			Handler handler = aboutToEnd = new Handler();
			handler.postDelayed(onDone, endInterval);
		}
		
		view.requestFocus();
		view.start();
		// The background is cleared only after start, so the still image covers the view until the
		// video begins.
		resetBackground();
		
		Logger.debug("SP_VideoPlayer", "View size W%d H%d while video is W%d H%d", 
				view.getWidth(), view.getHeight(), mp.getVideoWidth(), mp.getVideoHeight());
	}

	private void tryFixForZii() {
		Logger.info("SP_VideoPlayer", "Zii device detected. Trying to fix video view.");
		ViewGroup.MarginLayoutParams newLayoutParams = null;
		// Pins the view to its current pixel size; other parent layout types are left unchanged.
		if(view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			newLayoutParams = new RelativeLayout.LayoutParams(view.getWidth(), 
				view.getHeight());
			
			((RelativeLayout.LayoutParams)newLayoutParams).addRule(
				RelativeLayout.CENTER_IN_PARENT);
		} else if(view.getLayoutParams() instanceof 
			LinearLayout.LayoutParams) {
			
			newLayoutParams = new LinearLayout.LayoutParams(view.getWidth(), view
				.getHeight());
		}
		
		if (newLayoutParams != null) {
			view.setLayoutParams(newLayoutParams);
			view.requestLayout();
		}
	}

	/**
	 * Clears the video view background once playback has started.
	 */
	private void resetBackground() {
		// All three calls together clear both a colour and a drawable background.
		view.setBackgroundColor(Color.TRANSPARENT);
		view.setBackgroundDrawable(null);
		view.setBackgroundResource(0);
	}
	
	/**
	 * Gets a value indicating whether the hardware is a Zii device that needs the fixed
	 * video view.
	 */
	private boolean needsZiiFix() {
		// Models with a name starting "Zii" need the fix only below SDK 8.
		return (android.os.Build.MODEL.startsWith("Zii")
			&& android.os.Build.VERSION.SDK_INT < 8);
	}

	/**
	 * Gets a value indicating whether the hardware is a Zii device.
	 */
	final boolean isZiiDevice() {
		return android.os.Build.MODEL.startsWith("Zii");
	}
	
	@Override
	public void setImage(Uri image) {
		Drawable backgroundImage = (image == null) ? 
			null : Drawable.createFromPath(image.getPath());
		
		// A null image clears the background instead of showing the placeholder used for a missing
		// file.
		if (image == null)
			view.setBackgroundDrawable(null);
		else {
			if (backgroundImage != null) {
				view.setBackgroundDrawable(backgroundImage);
			} else {
				view.setBackgroundResource(Drawables.unit_missing_image);
			}
		}
	}
	
	@Override
	public void play(MediaUris media, Runnable onDone, Runnable onAboutToEnd,
			OnPreparedListener listener) {
	
		Logger.debug("SP_VideoPlayer", "Will play video '%s'", media.videoUri);
		final boolean keepScreenOn = view.getKeepScreenOn();
		view.setKeepScreenOn(true);
		
		// Saved before the new background is set, so completion can put it back.
		if (isZiiDevice()) {
			// Store background; it is put back when playback completes.
			this.savedBackground = view.getBackground();
		}
		
		if (savedBackground != null)
			view.setBackgroundDrawable(savedBackground);
		
		if (onDone != null)
			view.setOnCompletionListener(new VideoCompletionListener(this, keepScreenOn, onDone));
		else
			view.setOnCompletionListener(null);
		
		view.setOnPreparedListener(new VideoPreparedListener(this, onAboutToEnd, listener));
		// Reset before setting the URI, because setVideoURI starts the preparation that sets it to
		// true. A stop asked for an earlier video does not carry over to this one.
		prepared = false;
		stopRequested = false;
		view.setVideoURI(media.videoUri);
	}
	
	@Override
	public void pause() {
		if (aboutToEnd != null)
			aboutToEnd.removeCallbacksAndMessages(null);
		// Pausing only while playing avoids calling pause on an idle view.
		if (view.isPlaying())
			view.pause();
	}

	@Override
	public void stop() {
		if (aboutToEnd != null)
			aboutToEnd.removeCallbacksAndMessages(null);
		// Before the video is prepared, only remember the request
		if (prepared)
			view.stopPlayback();
		else
			stopRequested = true;
	}

	@Override
	public boolean isPlaying() {
		return view.isPlaying();
	}		
}
