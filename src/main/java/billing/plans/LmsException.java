package billing.plans;

/**
 * A call to the LMS answered with a result code that the caller reads as a failure, or with a
 * reply that holds no result code at all (error code -1).
 */
public class LmsException extends Exception {

	private final int errorCode;

	/**
	 * errorCode is the LMS result code, or -1 when the reply held none.
	 */
	public LmsException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
