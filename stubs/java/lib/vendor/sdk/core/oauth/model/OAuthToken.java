// Stand-in for the BlueVia client library's access token, issued for an authorised checkout.
package lib.vendor.sdk.core.oauth.model;

public class OAuthToken {

    private final String token;
    private final String secret;

    public OAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
}
