// Stand-in for the Amazon Appstore's ItemDataResponse (obfuscated j): status and request id.
package com.amazon.inapp.purchasing;

public final class j {

    private final String status;
    private final String requestId;

    j(String status, String requestId) {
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
