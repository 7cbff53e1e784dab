package com.velbetec.payments.market;

/**
 * Values of the Android Market billing protocol: the response codes it answers with (sent as
 * their ordinal) and the request id of a request that got none.
 */
public class BillingResults {

	public static final long INVALID_REQUEST_ID = -1;

	/**
	 * The order must not change: the Market sends codes as ordinals and fromOrdinal maps them by
	 * position, so 1 is RESULT_USER_CANCELED.
	 */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/**
		 * An ordinal out of range counts as RESULT_ERROR.
		 */
		public static ResponseCode fromOrdinal(int ordinal) {
			ResponseCode[] values = ResponseCode.values();
			if (ordinal < 0 || ordinal >= values.length) {
				return RESULT_ERROR;
			}
			return values[ordinal];
		}
	}
}
