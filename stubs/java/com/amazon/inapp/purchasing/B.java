// Stand-in for the Amazon Appstore's PurchaseUpdatesResponse (obfuscated B): status and request id.
package com.amazon.inapp.purchasing;

public final class B {

    private final String status;
    private final String requestId;

    B(String status, String requestId) {
        this.status = status;
        this.requestId = requestId;
    }

    /** Status. */
    public String a() {
        return status;
    }

    /** Request id. */
    public String b() {
        return requestId;
    }
}
