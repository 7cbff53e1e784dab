package payment.lib.model;

import mobilepay.lib.ApiException;
import mobilepay.lib.DialogController;

/** The events of a running payment that the payment screen shows. */
public final class PaymentProcessor {
    /**
     * Only holds the Listener type and is never instantiated.
     */
    private PaymentProcessor() {
    }

    /**
     * Implemented by the payment screen.
     */
    public interface Listener {
        /** The answer to a request action sent for the payment with that request code. */
        void onPaymentResult(CardAction action, Message message, int requestCode);

        /** A screen of the payment flow to show. */
        void onActionBuilderReady(DialogController builder);

        void onServiceError(ApiException exception);

        /** The payment reached a status (or null: nothing was paid). */
        void onPaymentStatus(Message message);
    }
}
