package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import java.util.concurrent.TimeUnit;

public final class TimeUtils {

	/**
	 * The given time moved later by a grace period in minutes.
	 */
	public static long withGrace(long timeMillis, int graceMinutes) {
		// E.g. a grace of 5 adds 300000 ms; a negative grace moves the time earlier.
		return timeMillis + TimeUnit.MINUTES.toMillis(graceMinutes);
	}
}
