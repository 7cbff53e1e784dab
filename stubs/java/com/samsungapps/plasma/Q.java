// Stand-in for Samsung Apps' Plasma purchase ticket (obfuscated Q): the verify URL, its three parameters and the purchase id, which the app hands to its server.
package com.samsungapps.plasma;

public class Q {

    private final String verifyUrl;
    private final String param1;
    private final String param2;
    private final String param3;
    private final String purchaseId;

    Q(String verifyUrl, String param1, String param2, String param3, String purchaseId) {
        this.verifyUrl = verifyUrl;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.purchaseId = purchaseId;
    }

    /** First parameter of the verify URL. */
    public String a() {
        return param1;
    }

    /** Second parameter of the verify URL. */
    public String b() {
        return param2;
    }

    /** Third parameter of the verify URL. */
    public String c() {
        return param3;
    }

    /** Purchase id. */
    public String d() {
        return purchaseId;
    }

    /** Verify URL. */
    public String e() {
        return verifyUrl;
    }
}
