// Stand-in for PayPal's Mobile Payments Library entry (obfuscated e_2): set up once with the app id, it makes the checkout button and the checkout screen's intent (CheckoutStandIn).
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public final class e_2 {

    /** Server: the sandbox. */
    public static final int ENV_SANDBOX = 0;
    /** Server: live payments. */
    public static final int ENV_LIVE = 1;

    private static e_2 instance;

    private final Context context;
    private final String appId;
    private final int server;
    private String language;
    private int feesPayer;
    private boolean shippingEnabled;
    private boolean dynamicAmounts;

    private e_2(Context context, String appId, int server) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.server = server;
    }

    /** Sets the library up for the app id on the given server and returns it. */
    public static synchronized e_2 a(Context context, String appId, int server) {
        instance = new e_2(context, appId, server);
        return instance;
    }

    /** The library once set up, else null. */
    public static synchronized e_2 p() {
        return instance;
    }

    /** Language of the checkout screens, e.g. "en_US". */
    public void f(String language) {
        // Stored, never read here, like the fee, shipping and dynamic-amount flags; the library
        // applies them to checkout.
        this.language = language;
    }

    /** Who pays the fees. */
    public void e(int feesPayer) {
        this.feesPayer = feesPayer;
    }

    /** Whether the checkout asks for a shipping address. */
    public void e(boolean shippingEnabled) {
        this.shippingEnabled = shippingEnabled;
    }

    /** Whether amounts are recalculated during the checkout. */
    public void a(boolean dynamicAmounts) {
        this.dynamicAmounts = dynamicAmounts;
    }

    /** The scale of the library's drawings: the screen's density. */
    public float m() {
        return context.getResources().getDisplayMetrics().density;
    }

    /** The "Pay with PayPal" button. */
    public a_2 a(Context context, int buttonType, int textType) {
        return new a_2(context, buttonType, textType);
    }

    /** The intent of the checkout screen for the payment; its outcome goes to the delegate. */
    public Intent a(i payment, Context context, l delegate) {
        return new Intent(context, CheckoutStandIn.class)
                .putExtra(CheckoutStandIn.PAYMENT, payment)
                .putExtra(CheckoutStandIn.DELEGATE, (Serializable) delegate)
                .putExtra(CheckoutStandIn.APP_ID, appId)
                .putExtra(CheckoutStandIn.SANDBOX, server == ENV_SANDBOX);
    }
}
