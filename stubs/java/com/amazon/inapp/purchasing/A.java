// Stand-in for the Amazon Appstore's PurchaseResponse (obfuscated A): the request's status and, when it succeeded, the receipt.
package com.amazon.inapp.purchasing;

public final class A {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED
    }

    private final String requestId;
    private final String userId;
    private final RequestStatus status;
    private final H receipt;

    A(String requestId, String userId, RequestStatus status, H receipt) {
        this.requestId = requestId;
        this.userId = userId;
        this.status = status;
        this.receipt = receipt;
    }

    /** The request's status. */
    public RequestStatus a() {
        return status;
    }

    /** The receipt, or null unless the purchase succeeded. */
    public H b() {
        return receipt;
    }

    @Override
    public String toString() {
        return "PurchaseResponse " + requestId + " of " + userId + ": " + status;
    }
}
