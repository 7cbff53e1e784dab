/*
 * Checked exception that keeps an integer code and prefixes it to the message, so code -2 with
 * message "bad" reads "[-2] bad".
 */
package app.rest;

public class RestException extends Exception {
    private final int code;

    public RestException(String message, int code) {
        super("[" + code + "] " + message);
        this.code = code;
    }

    public RestException(String message, Throwable cause, int code) {
        super("[" + code + "] " + message, cause);
        this.code = code;
    }
}
