package com.velbetec.speechtrainer.player;

import android.os.Handler;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.logging.Logger;

import com.velbetec.speechtrainer.strings.StringCache;
import com.velbetec.speechtrainer.unit.Subtitle;

public class PlaybackScheduler {

	public interface ActiveCallback {
		/**
		 * Gets a value indicating whether the player is active.
		 *
		 * The activity handlers will call this method to determine whether they should 
		 * perform their actions.
		 *
		 * @return Returns {@code true} if can play; otherwise {@code false}.
		 */
		public boolean isActive();
	}	
	
	/**
	 * Schedules subtitles and progress bar updates during media playback.
	 * @param handler The Handler to run the updates on.
	 * @param unitId The unique ID of the resource unit.
	 * @param subtitles The list of subtitles to display.
	 * @param subtitleView The view (or {@code null} to use no subtitles.
	 * @param progressBar The progress bar (or {@code null} use no progress bar).
	 * @param totalTimeMs The expected duration of playback in milliseconds.
	 * @param callback The callback the owner may use to inhibit the scheduled actions.
	 */
	public static void schedule(Handler handler, long unitId, Subtitle[] subtitles, 
			TextView subtitleView, ProgressBar progressBar, int totalTimeMs, 
			ActiveCallback callback) {

		if (progressBar != null) {
			// Rounds up to whole seconds, e.g. 4200 ms gives a max of 5 ticks.
			int roundedUpSeconds = (int)Math.ceil(totalTimeMs / 1000f);
	
			progressBar.setMax(roundedUpSeconds); // media length rounded up to whole seconds
			progressBar.setProgress(0);
	
			// Ticks 1 to max-1 run once a second; the finisher sets the last one.
			for (int i = 1; i < roundedUpSeconds; i++) {
				handler.postDelayed(new ProgressUpdater(callback, progressBar, i), i * 1000);
			}
	
			// Runs 10 ms before the end, e.g. at 4190 ms for 4200 ms; a negative delay runs at
			// once.
			handler.postDelayed(new ProgressFinisher(callback, progressBar, roundedUpSeconds), 
				totalTimeMs - 10);
		}
		
		if (subtitleView != null) {
			StringCache cache = StringCache.current();
			if (cache != null) {
				
				int subtitleIndex = 0;
				for (Subtitle subtitle : subtitles) {
					subtitleIndex++;
					// Only the first subtitle may show at once; later ones are posted even if they
					// start before 1000 ms.
					if ((subtitleIndex == 1) && (subtitle.startTimeMs < 1000)) {
						// A first subtitle that starts within the first second is shown right away
						String text = cache.getString(unitId, subtitle.stringId);
						Logger.debug("SP_ST Subtitles", "Subtitles in resume: "+text);
						subtitleView.setText(text);
						// The base size is taken once and reused, so repeated scaling never
						// compounds.
						if (lastTextSize == 0)
							lastTextSize = subtitleView.getTextSize();
						subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SubtitleFonts.scaleFontSize(text, lastTextSize));
						subtitleView.invalidate();
					} else {
      
						handler.postDelayed(new SubtitleUpdater(callback, unitId, subtitle, 
							subtitleView), subtitle.startTimeMs);
					}
				}
			}
		}
	}

	/**
	 * Shared by all views; the first subtitle view seen fixes the base size.
	 */
	private static float lastTextSize = 0f;
}
