/*
 * Checked exception that carries an integer error code; when wrapping another exception the code
 * is -1 and the message falls back to its toString() if it has none.
 */
package app.error;

public class ServiceException extends Exception {
    private int errorCode;

    public ServiceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ServiceException(Exception e) {
        super(e.getMessage() != null ? e.getMessage() : e.toString());
        this.errorCode = -1;
    }
}
