/*
 * Sends one step of a payment flow to the billing server as an HTTP request and keeps what came
 * back. perform clears the last answer, gathers the fields that have values plus the payment's
 * service id and code, and runs the request on the calling thread through the inner Requester.
 * Requester's onResponse writes successMessage, errorMessage or nextAction on this same object, so
 * the getters hold a result only after perform returns. toBundle and the Bundle constructor carry
 * url, method and card type alongside the base fields.
 */
package payment.lib.model;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mobilepay.lib.HttpRequester;
import mobilepay.lib.StorageUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * An HTTP request to the billing server with the action's fields. Its answer (for the DCB and
 * CCB types, XML: &lt;response&gt; with &lt;success message=""/&gt;, &lt;error message=""/&gt; or
 * the next &lt;action&gt;) is kept on the action after perform.
 */
public class CardAction extends Action {
    private final Context context;
    private final String url;
    private final String method;
    private final int cardType;
    /**
     * Results of the last perform; all three are null before the first call and are cleared again
     * at the start of each call.
     */
    private Action nextAction;
    private String successMessage;
    private String errorMessage;

    public CardAction(Context context, String url, String method, String name, int cardType) {
        super("http_request", name);
        this.context = context;
        this.url = url;
        this.method = method;
        this.cardType = cardType;
    }

    /**
     * Reads the keys toBundle writes; a missing card type reads as 0, the mode that never parses
     * the answer's body.
     */
    public CardAction(Context context, Bundle data) {
        super("http_request", data);
        this.context = context;
        this.url = data.getString("com.fortumo.android.bundle.URL");
        this.method = data.getString("com.fortumo.android.bundle.METHOD");
        this.cardType = data.getInt("com.fortumo.android.bundle.CARD_TYPE");
    }

    @Override
    public Bundle toBundle() {
        Bundle b = super.toBundle();
        b.putString("com.fortumo.android.bundle.URL", url);
        b.putString("com.fortumo.android.bundle.METHOD", method);
        b.putInt("com.fortumo.android.bundle.CARD_TYPE", cardType);
        return b;
    }

    public final Action getNextAction() {
        return nextAction;
    }

    public final String getSuccessMessage() {
        return successMessage;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Sends the fields, with the payment's code and service, on the calling thread; returns false
     * when no answer came.
     */
    public final boolean perform(Message payment, ServiceInfo service) {
        // Cleared first so an answer from an earlier call cannot show through when this call fails
        // or its body holds none of the tags.
        nextAction = null;
        successMessage = null;
        errorMessage = null;
        Map params = new HashMap();
        for (ActionField field : getFields()) {
            // Fields without a value are left out rather than sent empty.
            if (field.getValue() != null) params.put(field.getName(), field.getValue());
        }
        // Put after the fields, so these two replace any field that is also named service_id or
        // payment_code.
        if (payment != null) {
            params.put("service_id", payment.getServiceId());
            params.put("payment_code", payment.getPaymentCode());
        }
        // Any method other than GET, ignoring case and including null, is sent as POST.
        HttpRequester.Response2 result = new Requester(service).send(
            new HttpRequester.Request(url, params, 1, 30000, 2000, "GET".equalsIgnoreCase(method) ? "GET" : "POST"));
        // True only means an answer arrived without error; whether the server accepted the step is
        // in successMessage or errorMessage.
        return result != null && result.error == null;
    }

    /** Reads the server's answer into the action. */
    private final class Requester extends HttpRequester {
        private final ServiceInfo service;

        Requester(ServiceInfo service) {
            super(CardAction.this.context);
            this.service = service;
        }

        HttpRequester.Response2 send(HttpRequester.Request request) {
            return executeRequest(request);
        }

        /**
         * Runs inside executeRequest, before send returns. A non-200 status is thrown as
         * IOException; card type 0 counts any 200 answer as success with an empty message.
         */
        @Override
        protected void onResponse(Response2 response) throws IOException {
            if (response.statusCode != 200) throw new IOException("HTTP " + response.statusCode);
            if (cardType == 0) {
                successMessage = "";
                return;
            }
            try {
                readResponse(response, service);
            } catch (XmlPullParserException e) {
                throw new IOException("xppe: " + e.getMessage());
            }
        }
    }

    private void readResponse(HttpRequester.Response2 response, ServiceInfo service)
            throws IOException, XmlPullParserException {
        XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
        xpp.setInput(response.stream, null);
        // Walks every start tag in the document at any depth; when a tag repeats the last one
        // wins, so two error tags leave the second message.
        for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
            if (event != XmlPullParser.START_TAG) continue;
            if ("success".equalsIgnoreCase(xpp.getName())) {
                successMessage = xpp.getAttributeValue(null, "message");
            } else if ("error".equalsIgnoreCase(xpp.getName())) {
                errorMessage = xpp.getAttributeValue(null, "message");
            } else if ("action".equalsIgnoreCase(xpp.getName())) {
                // The parser is handed over while positioned on the action tag, with the same card
                // type, so the next step belongs to the same flow.
                nextAction = StorageUtils.parseAction(context, service, xpp, cardType);
            }
        }
    }
}
