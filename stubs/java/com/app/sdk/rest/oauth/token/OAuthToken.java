// Stand-in for the REST SDK's OAuth token: the token and its secret.
package com.app.sdk.rest.oauth.token;

public class OAuthToken {

    private final String token;
    private final String tokenSecret;

    public OAuthToken(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }
}
