// Stand-in for BlueVia's operator side behind PaymentClient: checkouts, the buyer's authorisation page, access tokens and payments; the buyer backs out on the page (unpaid) until a test calls setPaid(true).
package lib.vendor.sdk.core.payment.client;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lib.vendor.sdk.core.oauth.model.CheckoutSession;
import lib.vendor.sdk.core.oauth.model.OAuthToken;
import lib.vendor.sdk.core.payment.model.CheckoutRequest;
import lib.vendor.sdk.core.payment.model.PaymentState;
import lib.vendor.sdk.core.payment.model.PurchaseResult;

public final class BlueViaStandIn {

    private static final String PAGES = "https://bluevia.example/v1/checkout/";

    private static final class Checkout {
        String apiKey;
        int amountCents;
        String verifier;
    }

    private static final class Payment {
        int amountCents;
        int pendingPolls = 1;
    }

    private static final Map<String, Checkout> checkouts = new HashMap<String, Checkout>();
    private static final Map<String, String> tokens = new HashMap<String, String>();
    private static final Map<String, Payment> payments = new HashMap<String, Payment>();
    private static boolean paid;

    private BlueViaStandIn() {
    }

    /** Whether the buyer pays on the authorisation page; until then every checkout is cancelled there. */
    public static synchronized void setPaid(boolean buyerPays) {
        paid = buyerPays;
    }

    /** The buyer on the checkout's page: the address the page ends at (".../success/VERIFIER" or ".../cancel"). */
    public static synchronized String browse(String authUrl) {
        String checkoutId = authUrl.substring(PAGES.length(), authUrl.indexOf('/', PAGES.length()));
        Checkout checkout = checkouts.get(checkoutId);
        if (checkout == null || !paid) {
            return PAGES + checkoutId + "/cancel";
        }
        checkout.verifier = UUID.randomUUID().toString().replace("-", "");
        return PAGES + checkoutId + "/success/" + checkout.verifier;
    }

    static synchronized CheckoutSession startCheckout(String consumerKey, String consumerSecret, boolean sandbox,
            int amountCents, String itemName, CheckoutRequest request) throws IOException {
        if (consumerKey == null || consumerSecret == null || amountCents <= 0) {
            throw new IOException("checkout refused");
        }
        Checkout checkout = new Checkout();
        checkout.apiKey = UUID.randomUUID().toString();
        checkout.amountCents = amountCents;
        String checkoutId = UUID.randomUUID().toString();
        checkouts.put(checkoutId, checkout);
        return new CheckoutSession(checkoutId, checkout.apiKey, PAGES + checkoutId + "/authorise");
    }

    static synchronized OAuthToken exchange(String checkoutId, String apiKey, String verifier) throws IOException {
        Checkout checkout = checkouts.get(checkoutId);
        if (checkout == null || !checkout.apiKey.equals(apiKey) || checkout.verifier == null
                || !checkout.verifier.equals(verifier)) {
            throw new IOException("401 checkout not authorised");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, checkoutId);
        return new OAuthToken(token, UUID.randomUUID().toString());
    }

    static synchronized PurchaseResult createPayment(OAuthToken accessToken, int amountCents, String itemName)
            throws IOException {
        String checkoutId = tokens.remove(accessToken.getToken());
        if (checkoutId == null || checkouts.get(checkoutId).amountCents != amountCents) {
            throw new IOException("403 payment not authorised");
        }
        Payment payment = new Payment();
        payment.amountCents = amountCents;
        String paymentId = UUID.randomUUID().toString();
        payments.put(paymentId, payment);
        return new PurchaseResult(paymentId, PaymentState.Status.PENDING);
    }

    static synchronized PaymentState getPaymentStatus(String paymentId) throws IOException {
        Payment payment = payments.get(paymentId);
        if (payment == null) {
            throw new IOException("404 no such payment");
        }
        if (payment.pendingPolls > 0) {
            payment.pendingPolls--;
            return new PaymentState(PaymentState.Status.PENDING, "charging");
        }
        return new PaymentState(PaymentState.Status.SUCCESS, "charged " + payment.amountCents);
    }
}
