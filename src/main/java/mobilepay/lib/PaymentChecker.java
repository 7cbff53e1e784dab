package mobilepay.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import payment.lib.model.Message;

/**
 * Asks the billing server for a payment's status (its answer: &lt;payment status="UNPAID|PAID|FAILED"/&gt;)
 * and stores a changed status. Runs on the calling thread.
 */
public final class PaymentChecker extends HttpRequester {
    private final SQLiteDatabase database;
    private boolean interactive = true;
    private int answer;

    /** Hears of a checked payment. */
    public interface VerificationListener {
        void onVerified(Message message);
    }

    public PaymentChecker(Context context, SQLiteDatabase database) {
        super(context);
        this.database = database;
    }

    /**
     * An interactive check has someone waiting: one try that gives up after 10 s. Otherwise each
     * check is tried three times.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * Checks the payment up to attempts times, spread over its timeout, until it is no longer
     * pending.
     *
     * @param immediate check at once, instead of waiting one interval first
     * @param notifyEach tell the listener after every check, not only when the status changed
     */
    public void check(Message message, VerificationListener listener, boolean immediate, int attempts, boolean notifyEach) {
        // Example: a 60 s timeout and 3 attempts give 20000 ms between checks. Zero attempts avoid
        // the division by zero and check nothing.
        long interval = message.getTimeout() * 1000L / Math.max(1, attempts);
        for (int i = 0; i < attempts; i++) {
            // Without immediate, the first check also waits one interval, so the last check falls
            // at the timeout.
            if (i > 0 || !immediate) {
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    // An interrupt ends checking without telling the listener.
                    return;
                }
            }
            int status = queryStatus(message);
            // 0 means the server gave no status, so a failed request never overwrites the stored
            // one.
            boolean changed = status > 0 && status != message.getStatus();
            if (changed) {
                // Setting and saving happen under the message's lock, so other code locking it
                // sees both or neither.
                synchronized (message) {
                    message.setStatus(status);
                    message.persist(database);
                }
            }
            if (listener != null && (changed || notifyEach)) listener.onVerified(message);
            // Only pending (1) keeps checking. Paid, failed or canceled ends the loop.
            if (message.getStatus() != 1) return;
        }
    }

    /** The server's status of the payment, or 0 when it gave none. */
    private int queryStatus(Message message) {
        Uri.Builder builder = newUriBuilder(Config.getServerUrl(context, "https://a.payments.example/"));
        builder.appendPath("api");
        builder.appendPath("in-app");
        builder.appendPath("status");
        builder.appendQueryParameter("service_id", message.getServiceId());
        builder.appendQueryParameter("payment_code", message.getPaymentCode());
        builder.appendQueryParameter("user_id", message.getUserId());
        if (message.getProductName() != null) builder.appendQueryParameter("product_name", message.getProductName());
        builder.appendQueryParameter("sig", joinAndDecode(message.getServiceId(), message.getPaymentCode(),
            message.getUserId(), message.getServiceSecret()));
        String url = builder.build().toString();
        // Reset before each request: only onResponse sets it, so a request that never reaches it
        // leaves 0.
        answer = 0;
        executeRequest(interactive ? new Request(url, (byte) 0) : new Request(url));
        return answer;
    }

    @Override
    protected void onResponse(Response2 response) throws IOException {
        // A non-200 answer or a missing body counts as a failed request.
        if (response.statusCode != 200 || response.stream == null) throw new IOException("HTTP " + response.statusCode);
        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(response.stream, null);
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG && "payment".equalsIgnoreCase(xpp.getName())) {
                    String status = xpp.getAttributeValue(null, "status");
                    // Any other or missing status, UNPAID included, reads as pending (1). If
                    // several payment tags come, the last wins.
                    answer = "PAID".equalsIgnoreCase(status) ? 2 : "FAILED".equalsIgnoreCase(status) ? 3 : 1;
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException("xppe: " + e.getMessage());
        } finally {
            // Closed however parsing ends, errors included.
            response.stream.close();
        }
    }
}
