/*
 * Sends the library's log lines to Android's Log under one tag, at debug, info, warning and error
 * levels. String.valueOf turns a null message into the text "null".
 */
package mobilepay.lib;

import android.util.Log;

/** Log output of the payment library. */
public final class ErrorReporter {
    private static final String TAG = "mp";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String message, Throwable t) {
        Log.d(TAG, String.valueOf(message), t);
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, String.valueOf(message), t);
    }

    /** Reports an unexpected failure. */
    public static void report(Throwable t) {
        // Logged at error level with the full stack trace and a fixed message.
        Log.e(TAG, "unexpected error", t);
    }
}
