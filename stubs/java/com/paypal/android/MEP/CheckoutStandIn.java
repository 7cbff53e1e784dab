// Stand-in for PayPal's checkout screen: it pays the payment's total when the buyer pays and tells the delegate; it answers unpaid (the buyer cancels) until a test calls setPaid(true).
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CheckoutStandIn extends Activity {

    static final String PAYMENT = "com.paypal.android.MEP.PAYMENT";
    static final String DELEGATE = "com.paypal.android.MEP.DELEGATE";
    static final String APP_ID = "com.paypal.android.MEP.APP_ID";
    static final String SANDBOX = "com.paypal.android.MEP.SANDBOX";

    private static final Map<String, BigDecimal> payments = new LinkedHashMap<String, BigDecimal>();
    private static boolean paid;

    /** Whether the buyer pays on the checkout screen; until then every checkout is cancelled there. */
    public static synchronized void setPaid(boolean buyerPays) {
        paid = buyerPays;
    }

    /** The pay keys of the completed payments, with their amounts. */
    public static synchronized Map<String, BigDecimal> getPayments() {
        return new LinkedHashMap<String, BigDecimal>(payments);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        i payment = (i) getIntent().getSerializableExtra(PAYMENT);
        l delegate = (l) getIntent().getSerializableExtra(DELEGATE);
        String payKey = null;
        synchronized (CheckoutStandIn.class) {
            // Nothing is shown here; setPaid decides, where PayPal's screen lets the buyer pay.
            if (paid && payment.total() != null && payment.total().signum() > 0) {
                payKey = "AP-" + UUID.randomUUID().toString().replace("-", "").substring(0, 17).toUpperCase();
                payments.put(payKey, payment.total());
            }
        }
        if (payKey != null) {
            delegate.a(payKey, "COMPLETED");
        } else {
            delegate.a("CANCELED");
        }
        finish();
    }
}
