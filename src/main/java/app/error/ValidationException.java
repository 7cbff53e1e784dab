/*
 * Checked exception that pairs a message with an integer error code, given message first.
 */
package app.error;

public class ValidationException extends Exception {
    private int errorCode;

    public ValidationException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
