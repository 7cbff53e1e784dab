/*
 * Callback contract for how an operation ended: success, cancellation by the user, or an error
 * with a message.
 */
package app.callback;

public interface ResultCallback {
    public void success();

    public void cancel();

    public void error(String msg);
}
