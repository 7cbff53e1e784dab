// Stand-in for PayPal's result delegate (obfuscated l): the checkout screen's outcome.
package com.paypal.android.MEP;

public interface l {

    /** The buyer cancelled. */
    void a(String paymentStatus);

    /** The payment went through. */
    void a(String payKey, String paymentStatus);

    /** The payment failed. */
    void a(String paymentStatus, String correlationId, String payKey, String errorId, String errorMessage);
}
