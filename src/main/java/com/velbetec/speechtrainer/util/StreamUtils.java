package com.velbetec.speechtrainer.util;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils {

	/**
	 * Closes the stream if there is one; a failure to close is ignored.
	 */
	public static void close(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			// Only IOException is swallowed; runtime exceptions still propagate.
			stream.close();
		} catch (IOException ignored) {
		}
	}
}
