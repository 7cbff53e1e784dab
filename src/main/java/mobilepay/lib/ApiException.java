package mobilepay.lib;

import java.io.IOException;

/**
 * An error answer of the billing server or a failed check, with its code. A fatal one is not
 * retried.
 */
public class ApiException extends IOException {
    /**
     * As an IOException, it passes through methods that declare only IOException.
     */
    private final boolean fatal;
    private final int code;
    private final boolean withCode;

    public ApiException(boolean fatal, int code, String message) {
        // The code goes into getDetails.
        this(fatal, code, message, true);
    }

    /**
     * @param withCode whether getDetails puts the code before the message
     */
    public ApiException(boolean fatal, int code, String message, boolean withCode) {
        super(message);
        this.fatal = fatal;
        this.code = code;
        this.withCode = withCode;
    }

    public final int getCode() {
        return code;
    }

    public final boolean isFatal() {
        return fatal;
    }

    /** The message for reports; by default with the code in front, e.g. "[7] No network". */
    public final String getDetails() {
        // With withCode false, code 7 and "No network" give just "No network".
        return withCode ? "[" + code + "] " + getMessage() : getMessage();
    }
}
