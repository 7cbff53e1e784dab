// Stand-in for the Google Mobile Ads SDK's ad request (not served by a registry): no ad network is reachable here.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
