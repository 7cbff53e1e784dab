// Stand-in for the Amazon Appstore's PurchasingManager (obfuscated F): it registers the observer and answers the user-id and purchase requests from AppstoreStandIn, on the main thread.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class F {

    private static a_2 observer;

    private F() {
    }

    /** Registers the observer; the Appstore then says it is available (a sandbox). */
    public static synchronized void a(a_2 registered) {
        observer = registered;
        deliver(new Runnable() {
            @Override
            public void run() {
                // Always true; the real SDK passes false outside sandbox.
                registered.a(true);
            }
        });
    }

    /** Asks for the Appstore user's id; the answer comes to the observer's a(d_2). */
    public static synchronized String c() {
        final String requestId = UUID.randomUUID().toString();
        final a_2 target = observer;
        final String userId = AppstoreStandIn.getUserId();
        deliver(new Runnable() {
            @Override
            public void run() {
                target.a(new d_2(requestId, userId, userId != null ? "SUCCESSFUL" : "FAILED"));
            }
        });
        return requestId;
    }

    /** Buys the SKU; the outcome comes to the observer's a(A). */
    public static synchronized String a(String sku) {
        final String requestId = UUID.randomUUID().toString();
        final a_2 target = observer;
        // Settled at once; no purchase dialog shown.
        final A response = AppstoreStandIn.purchase(requestId, sku);
        deliver(new Runnable() {
            @Override
            public void run() {
                target.a(response);
            }
        });
        return requestId;
    }

    private static void deliver(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
