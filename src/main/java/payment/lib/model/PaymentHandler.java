package payment.lib.model;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Pays messages one way (SMS, ...). It works on its own thread (worker), keeps the messages still
 * waiting for their outcome, and tells the observer whenever a message's status changed.
 */
public abstract class PaymentHandler {
    protected Context context;
    protected SQLiteDatabase store;
    protected PurchaseManager.PurchaseListener purchaseListener;
    protected final DataSetObservable observer = new DataSetObservable();
    /**
     * Guarded by its own monitor; a subclass that reads or removes waiting messages has to lock it
     * too, as startPurchase does.
     */
    protected final List<Message> waitingMessages = new LinkedList<Message>();
    /**
     * PurchaseManager reads this right after startPurchase returns, joins it to learn the
     * payment's wait is over, and interrupts it on cancel.
     */
    protected Thread worker;

    /** Binds the handler to the manager that runs it. */
    final void attach(Context context, SQLiteDatabase store, PurchaseManager.PurchaseListener listener) {
        this.context = context;
        this.store = store;
        this.purchaseListener = listener;
    }

    /** An event of the payment flow for this handler (e.g. "cancel" with a payment code). */
    public abstract void onEvent(String eventName, String params);

    /** Starts paying the message; it waits for its outcome among the waiting messages. */
    public void startPurchase(Message message, Map params) {
        synchronized (waitingMessages) {
            waitingMessages.add(message);
        }
    }

    public abstract void registerReceivers();

    public abstract void unregisterReceivers();
}
