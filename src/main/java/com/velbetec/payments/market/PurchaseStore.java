package com.velbetec.payments.market;

import java.security.SecureRandom;
import java.util.HashSet;

/**
 * The nonces sent with GET_PURCHASE_INFORMATION and RESTORE_TRANSACTIONS requests that are still
 * waiting for their answer.
 */
class PurchaseStore {
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Nonces still awaiting an answer. Both methods hold the class lock, so concurrent callers
	 * never touch the set at once.
	 */
	private static final HashSet<Long> knownNonces = new HashSet<Long>();

	static synchronized long generateNonce() {
		long nonce = RANDOM.nextLong();
		knownNonces.add(nonce);
		return nonce;
	}

	static synchronized void removeNonce(long nonce) {
		knownNonces.remove(nonce);
	}
}
