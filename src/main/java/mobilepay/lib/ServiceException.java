package mobilepay.lib;

import java.io.IOException;

/** I/O exception carrying an optional cause. */
public final class ServiceException extends IOException {
  /**
   * Kept in its own field, so getCause returns only the constructor's cause and ignores initCause.
   * It is null for the one-argument constructor.
   */
  private Throwable cause;

  /**
   * Create exception for given message.
   *
   * @param message error text message
   */
  ServiceException(String message) {
    super(message);
  }

  /**
   * Create exception with parent object.
   *
   * @param message error text message
   * @param cause parent throwable object
   */
  ServiceException(String message, Throwable cause) {
    super(message);
    this.cause = cause;
  }

  @Override
  public final Throwable getCause() {
    return cause;
  }
}
