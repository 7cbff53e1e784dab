package mp;

import android.app.Activity;

/** Base of the app's screens that start a payment. */
public class PaymentActivity extends Activity {
    /** Opens the payment screen for the request. */
    protected final void makePayment(PaymentRequest request) {
        // The request builds its own intent, with this screen as the context.
        startActivity(request.toIntent(this));
    }
}
