/*
 * Process-wide static logger: every level method goes through the private log, which drops entries
 * until setSink installs a sink and drops any level below the one set by setLevel, then builds a
 * LogEntry and writes it to the sink. Consecutive entries with equal text collapse into one with a
 * repeat count, and earlier distinct entries go into a bounded history that getHistory copies out.
 * Every public method except isDisabled is synchronized on the class.
 */
package app.logging;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.Queue;

public class Logger {

    private static final Queue<LogEntry> history = new LinkedList<>();
    /**
     * Newest distinct entry; it is held here rather than in history, so getHistory does not
     * include it until a different message pushes it in.
     */
    private static LogEntry lastEntry;
    private static LogSink sink;
    /**
     * Ordinal of the lowest LogLevel still logged; Verbose (0) lets all five levels through.
     */
    private static int minLevel;
    private static int historyLimit;

    static {
        minLevel = LogLevel.Verbose.ordinal();
        historyLimit = 1500;
        // Placeholder with an empty message, so the first call has something to compare against;
        // it is the first entry pushed into history.
        Logger.lastEntry = new LogEntry(LogLevel.Verbose, "", "");
    }

    private static String formatStackTrace(StackTraceElement[] stackTrace) {
        StringBuilder stbStackTrace = new StringBuilder();
        if (stackTrace != null) {
            for (StackTraceElement ste : stackTrace) {
                // Each frame becomes a tab-indented line ending in a newline; a null array yields
                // an empty string.
                stbStackTrace.append('\t');
                stbStackTrace.append(ste.toString());
                stbStackTrace.append('\n');
            }
        }
        return stbStackTrace.toString();
    }

    public static synchronized void setLevel(LogLevel level) {
        minLevel = level.ordinal();
    }

    private static void log(LogLevel level, String tag, String format, Throwable exception,
                            Object... parameters) {
        try {
            if (sink == null) {
                return;
            }
            // Levels compare by ordinal: after setLevel(Info), minLevel is 2, so Verbose (0) and
            // Debug (1) return here.
            if (level.ordinal() < minLevel) {
                return;
            }
            // The exception is recorded first, as its own Warning entry through
            // logHandledException, so it comes before the message it belongs to.
            if (exception != null) {
                logException(tag, exception);
            }
            LogEntry entry = new LogEntry(level, tag, format, parameters);
            // Only the message text is compared, not level or tag; a repeat still reaches the sink
            // but is not stored again.
            if (entry.message.equals(lastEntry.message)) {
                lastEntry.repeatCount++;
            } else {
                // The entry being replaced goes into history, then the queue is trimmed from its
                // oldest end: with a limit of 1500, the 1501st push removes the oldest.
                history.add(lastEntry);
                while (history.size() > historyLimit) {
                    history.poll();
                }
                lastEntry = entry;
            }
            sink.write(entry);
        } catch (Exception e) {
            // Do NOT raise an exception in the logger
        }
    }

    public static synchronized void setSink(LogSink newSink) {
        sink = newSink;
    }

    public static synchronized void error(String tag, String pattern, Throwable exception,
                                          Object... parameters) {
        log(LogLevel.Error, tag, pattern, exception, parameters);
    }

    public static synchronized void debug(String tag, String pattern, Object... parameters) {
        log(LogLevel.Debug, tag, pattern, null, parameters);
    }

    public static synchronized void logException(String tag, Throwable exception) {
        logHandledException(tag, exception, "");
    }

    public static synchronized void logHandledException(String tag, Throwable exception,
                                                        String developerMessage) {
        // The note becomes part of the format pattern, so String.format processes it along with
        // the three %s slots for the exception's class name, message and formatted stack trace.
        String developersNote = TextUtils.isEmpty(developerMessage) ? "" :
                            " \nDevelopers message:\n    " + developerMessage;
        log(LogLevel.Warning, tag,
                "HANDLED exception '%s' with message '%s'." +
                        developersNote +
                        "\nStack trace:\n    %s\n*****************", null,
                exception.getClass().getName(), exception.getMessage(),
                formatStackTrace(exception.getStackTrace()));

    }

    public static synchronized LogEntry[] getHistory() {
        // Copies the queue into a new array, oldest first, so callers can iterate it without
        // holding the lock.
        return history.toArray(new LogEntry[0]);
    }

    public static synchronized void info(String tag, String pattern, Throwable exception,
                                         Object... parameters) {
        log(LogLevel.Info, tag, pattern, exception, parameters);
    }

    public static synchronized void error(String tag, String pattern, Object... parameters) {
        log(LogLevel.Error, tag, pattern, null, parameters);
    }

    public static boolean isDisabled() {
        return sink == null;
    }

    public static synchronized void warning(String tag, String pattern, Throwable exception,
                                            Object... parameters) {
        log(LogLevel.Warning, tag, pattern, exception, parameters);
    }

    public static synchronized void info(String tag, String pattern, Object... parameters) {
        log(LogLevel.Info, tag, pattern, null, parameters);
    }

    public static synchronized void verbose(String tag, String pattern, Object... parameters) {
        log(LogLevel.Verbose, tag, pattern, null, parameters);
    }

    public static synchronized void warning(String tag, String pattern, Object... parameters) {
        log(LogLevel.Warning, tag, pattern, null, parameters);
    }

    public interface LogSink {
        void write(LogEntry entry);
    }

    public enum LogLevel {
        Verbose, Debug, Info, Warning, Error
    }

    public static class LogEntry {
        public final LogLevel level;
        public final long timestampMillis;
        public final String tag;
        public final String message;
        /**
         * Logger.log increments it for each consecutive duplicate message, so 0 means the text
         * appeared once.
         */
        public int repeatCount = 0;

        LogEntry(LogLevel level, String tag, String format, Object... parameters) {
            this.level = level;
            timestampMillis = System.currentTimeMillis();
            this.tag = tag == null ? "(NULL)" : tag;
            // String.format runs only when parameters are present, so a pattern logged without
            // arguments keeps any '%' as written; a null tag or message is stored as "(NULL)".
            if (parameters != null && parameters.length > 0) {
                format = String.format(format, parameters);
            }
            this.message = format != null ? format : "(NULL)";
        }
    }
}
