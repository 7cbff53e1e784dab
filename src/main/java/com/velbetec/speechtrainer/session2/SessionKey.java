package com.velbetec.speechtrainer.session2;

/**
 * Enum that holds the keys for storing values in the current session.
 */
public enum SessionKey {
	/**
	 * Each constant is a key into the current session; renaming or reordering changes name() and
	 * ordinal() values that callers may rely on.
	 */
	ACCOUNT_TYPE,
	BANNER_LIST_METADATA,
	IPS,
	SHOP,
	USER_NAME,
	PASSWORD,
	PURCHASE_PLANS,
	PURCHASE_PLANS_JSON_STRING,
	REAUTHENTICATE,
	SESSION_EXPIRATION_MILLIS,
	SONY_AD_ID,
    SONY_APP_TRACKING_ID,
    SONY_VENDOR_ID,
    SONY_BILLER_ID
}
