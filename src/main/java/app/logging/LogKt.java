/*
 * Kotlin-facing log helpers that prefix each message with the caller's file, line and method.
 * Every public method checks its arguments for null, then calls logWithCaller$default with mask 8,
 * which replaces the passed callerIndex 0 with 5. logWithCaller reads that stack frame, builds the
 * tag and hands tag and message to a Function3 singleton that forwards to the matching Logger
 * level method.
 */
package app.logging;

public final class LogKt {

    public static final void debug(String message) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(message, "message");
        logWithCaller$default(message, "", DebugMessageLogFn.INSTANCE, 0, 8, null);
    }

    public static final void debugWithTag(String tag, String message) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(tag, "tag");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(message, "message");
        logWithCaller$default(message, tag, DebugTaggedLogFn.INSTANCE, 0, 8, null);
    }

    private static final void logWithCaller(String message, String tag, kotlin.jvm.functions.Function3<? super String, ? super String, ? super Object[], kotlin.Unit> logFn, int callerIndex) {
        Thread currentThread = Thread.currentThread();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(currentThread, "Thread.currentThread()");
        // Index 5 counts frames from the top of this thread's stack, which here include
        // getStackTrace itself, logWithCaller, logWithCaller$default and the public helper, so
        // adding or removing a call layer between a helper and this line changes which frame is
        // named.
        StackTraceElement stackTraceEntry = currentThread.getStackTrace()[callerIndex];
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(stackTraceEntry, "stackTraceEntry");
        String fileName = stackTraceEntry.getFileName();
        String methodName = stackTraceEntry.getMethodName();
        int lineNumber = stackTraceEntry.getLineNumber();
        String tagPrefix = tag.length() > 0 ? tag + " " : "";
        String fullTag = tagPrefix + '(' + fileName + ':' + lineNumber + ") " + methodName + "()";
        // With an empty argument array, Logger's LogEntry skips String.format, so a '%' in the
        // message is logged as written.
        logFn.invoke(fullTag, message, new Object[0]);
    }

    // Default-argument dispatcher: each set bit in mask selects the default for that parameter
    static void logWithCaller$default(String message, String tag, kotlin.jvm.functions.Function3 logFn, int callerIndex, int mask, Object marker) {
        // Mask bits 2, 4 and 8 select the defaults for tag, logFn and callerIndex; message has no
        // default, and the marker argument is not read.
        if ((mask & 2) != 0) {
            tag = "";
        }
        if ((mask & 4) != 0) {
            logFn = DebugLogFn.INSTANCE;
        }
        if ((mask & 8) != 0) {
            callerIndex = 5;
        }
        logWithCaller(message, tag, logFn, callerIndex);
    }

    public static final void enteredMethod(String tag) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(tag, "tag");
        logWithCaller$default("Entered_method", tag, EnteredMethodLogFn.INSTANCE, 0, 8, null);
    }

    public static final void errorWithTag(String tag, String message) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(tag, "tag");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(message, "message");
        logWithCaller$default(message, tag, ErrorTaggedLogFn.INSTANCE, 0, 8, null);
    }

    public static final void logErrorOccurred(String tag) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(tag, "tag");
        logWithCaller$default("Error occurred", tag, ErrorOccurredLogFn.INSTANCE, 0, 8, null);
    }

    public static final void infoWithTag(String tag, String message) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(tag, "tag");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(message, "message");
        logWithCaller$default(message, tag, InfoTaggedLogFn.INSTANCE, 0, 8, null);
    }

    public static final void info(String message) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(message, "message");
        logWithCaller$default(message, "", InfoMessageLogFn.INSTANCE, 0, 8, null);
    }

    public static final void warningWithTag(String tag, String message) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(tag, "tag");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(message, "message");
        logWithCaller$default(message, tag, WarningTaggedLogFn.INSTANCE, 0, 8, null);
    }

    public static final void warning(String message) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(message, "message");
        logWithCaller$default(message, "", WarningMessageLogFn.INSTANCE, 0, 8, null);
    }
}
