// Stand-in for the BlueVia client library's checkout session: the checkout's id, the API key and the page where the buyer authorises the payment.
package lib.vendor.sdk.core.oauth.model;

public class CheckoutSession {

    private final String checkoutId;
    private final String apiKey;
    private final String authUrl;

    public CheckoutSession(String checkoutId, String apiKey, String authUrl) {
        this.checkoutId = checkoutId;
        this.apiKey = apiKey;
        this.authUrl = authUrl;
    }

    public String getCheckoutId() {
        return checkoutId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getAuthUrl() {
        return authUrl;
    }
}
