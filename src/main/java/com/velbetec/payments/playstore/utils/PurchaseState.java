package com.velbetec.payments.playstore.utils;

/**
 * State of a purchase: the store's purchaseState codes 0 to 2, and NOT_VERIFIED for a bought
 * purchase that the LMS did not confirm.
 */
public enum PurchaseState {
	/**
	 * fromCode uses the ordinal, so PURCHASED, CANCELED and REFUNDED must stay 0, 1 and 2, with
	 * NOT_VERIFIED after them.
	 */
	PURCHASED, CANCELED, REFUNDED, NOT_VERIFIED;

	/**
	 * A code the store does not define counts as CANCELED.
	 */
	public static PurchaseState fromCode(int code) {
		// For example, 3 or -1 gives CANCELED, never NOT_VERIFIED.
		if (code < 0 || code > 2) {
			return CANCELED;
		}
		return values()[code];
	}
}
