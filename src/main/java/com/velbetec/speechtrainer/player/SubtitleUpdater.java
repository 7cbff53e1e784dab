package com.velbetec.speechtrainer.player;

import android.widget.TextView;

import app.logging.Logger;

import com.velbetec.speechtrainer.player.PlaybackScheduler.ActiveCallback;
import com.velbetec.speechtrainer.strings.StringCache;
import com.velbetec.speechtrainer.unit.Subtitle;

/**
 * A handler that updates the subtitle of the media.
 * This handler performs the set text operation only while the shared ActiveCallback
 * object reports that activity is allowed.
 */
class SubtitleUpdater  implements Runnable {
	final ActiveCallback callback;
	/**
	 * Unit ID and view are shared by all updaters; the subtitle differs for each.
	 */
	final long unitId;				// Shared
	final Subtitle subtitle;			// Per subtitle
	final TextView view;			// Shared

	/**
	 * Initializes a new instance of the SubtitleUpdater class.
	 * @param callback The callback used to determine whether the handler is active.
	 * @param unitId The unique ID of the resource unit.
	 * @param subtitle The subtitle to show
	 * @param view The view that shows the subtitle
	 */
	SubtitleUpdater(ActiveCallback callback, long unitId, Subtitle subtitle, 
		TextView view) {
		
		this.callback = callback;
		this.unitId = unitId;
		this.subtitle = subtitle;
		this.view = view;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		if (!callback.isActive())
			return;
		
		// The language is read when the update runs, not when it was scheduled.
		StringCache cache = StringCache.current();
		if (cache != null) {
			String text = cache.getString(unitId, subtitle.stringId);
			Logger.debug("SP_ST Subtitles", "Subtitles in handler: "+text);
			// Unlike the first subtitle in the scheduler, text size is not rescaled here.
			view.setText(text);
			view.invalidate();
		}
	}
}
