/*
 * Sends each Logger entry to the Android system log, picking the android.util.Log method that
 * matches the entry's level and passing only its tag and message. Any level outside the five cases
 * throws; Logger.log catches exceptions from sink.write, so there the throw is swallowed.
 */
package app.logging;

import android.util.Log;

public class AndroidLogPrinter implements Logger.LogSink {
    @Override
    public void write(Logger.LogEntry entry) {
        switch (entry.level) {
            case Verbose:
                Log.v(entry.tag, entry.message);
                break;
            case Debug:
                Log.d(entry.tag, entry.message);
                break;
            case Info:
                Log.i(entry.tag, entry.message);
                break;
            case Warning:
                Log.w(entry.tag, entry.message);
                break;
            case Error:
                Log.e(entry.tag, entry.message);
                break;
            default:
                throw new RuntimeException("Unknown log level!!!! Level:" + entry.level);
        }

    }
}
