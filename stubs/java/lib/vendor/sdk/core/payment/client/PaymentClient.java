// Stand-in for the BlueVia client library's payment client: checkout, access token, payment and its status, answered by BlueViaStandIn (the operator's side).
package lib.vendor.sdk.core.payment.client;

import android.content.Context;

import java.io.IOException;

import lib.vendor.sdk.core.config.env.ClientConfig;
import lib.vendor.sdk.core.oauth.model.CheckoutSession;
import lib.vendor.sdk.core.oauth.model.OAuthToken;
import lib.vendor.sdk.core.payment.model.CheckoutRequest;
import lib.vendor.sdk.core.payment.model.PaymentState;
import lib.vendor.sdk.core.payment.model.PurchaseResult;

public class PaymentClient {

    private final String consumerKey;
    private final String consumerSecret;
    private final boolean sandbox;
    private OAuthToken accessToken;
    private boolean closed;

    public PaymentClient(Context context, ClientConfig.Environment2 environment, String consumerKey,
            String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.sandbox = environment == ClientConfig.Environment2.SANDBOX;
    }

    /** Opens a checkout of the amount; the buyer authorises it on the session's page. */
    public CheckoutSession startCheckout(int amountCents, String itemName, CheckoutRequest request) throws IOException {
        ensureOpen();
        return BlueViaStandIn.startCheckout(consumerKey, consumerSecret, sandbox, amountCents, itemName, request);
    }

    /** The access token of an authorised checkout, for the verifier its page gave. */
    public OAuthToken getAccessToken(String checkoutId, String apiKey, String verifier) throws IOException {
        ensureOpen();
        accessToken = BlueViaStandIn.exchange(checkoutId, apiKey, verifier);
        return accessToken;
    }

    /** Charges the amount to the buyer of the access token. */
    public PurchaseResult createPayment(int amountCents, String itemName) throws IOException {
        ensureOpen();
        if (accessToken == null) {
            throw new IOException("no access token");
        }
        return BlueViaStandIn.createPayment(accessToken, amountCents, itemName);
    }

    public PaymentState getPaymentStatus(String paymentId) throws IOException {
        ensureOpen();
        return BlueViaStandIn.getPaymentStatus(paymentId);
    }

    public void close() {
        closed = true;
    }

    private void ensureOpen() throws IOException {
        if (closed) {
            throw new IOException("client closed");
        }
    }
}
