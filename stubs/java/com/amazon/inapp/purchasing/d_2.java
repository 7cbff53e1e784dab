// Stand-in for the Amazon Appstore's GetUserIdResponse (obfuscated d_2): request id, user id and status.
package com.amazon.inapp.purchasing;

public final class d_2 {

    private final String requestId;
    private final String userId;
    private final String status;

    d_2(String requestId, String userId, String status) {
        this.requestId = requestId;
        this.userId = userId;
        this.status = status;
    }

    /** Request id. */
    public String a() {
        return requestId;
    }

    /** User id. */
    public String b() {
        return userId;
    }

    /** Status. */
    public String c() {
        return status;
    }
}
