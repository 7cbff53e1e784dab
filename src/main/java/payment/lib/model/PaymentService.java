package payment.lib.model;

import android.content.Context;

/** Fetches a service's prices and texts for this phone from the billing server. */
public interface PaymentService {
    /** Starts the fetch; the listener hears of the result on the main thread. */
    void requestPayment(Context context, String serviceId, String secret, String info);

    /**
     * Receives the outcome of requestPayment on the main thread.
     */
    void setListener(PaymentFetcher.FetchCallback callback);
}
