package payment.lib.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs SMS payments: sends each with the SMS handler and reports it once its outcome is known, or
 * as pending when the handler stopped waiting for it.
 */
public class PurchaseManager {
    /** Hears of the payments' outcomes, on the handler's threads. */
    public interface PurchaseListener {
        void onPurchaseError(Message message);

        /** The payment was paid, refused, or is still pending after the wait. */
        void onPurchaseUpdated(Message message);
    }

    private final PaymentHandler handler = new SmsPurchaseHandler();
    private final PurchaseListener listener;
    /**
     * Payments not yet reported. Each leaves it exactly once, either through finished() or through
     * the thread that joins the worker, so the listener hears of it once.
     */
    private final List<Message> running = new ArrayList<Message>();

    public PurchaseManager(Context context, SQLiteDatabase store, PurchaseListener listener) {
        this.listener = listener;
        handler.attach(context, store, listener);
        handler.observer.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                for (Message message : finished()) PurchaseManager.this.listener.onPurchaseUpdated(message);
            }
        });
        handler.registerReceivers();
    }

    /** Pays the message; the listener hears of it once. */
    public void purchase(final Message message, Map params) {
        synchronized (running) {
            running.add(message);
        }
        handler.startPurchase(message, params);
        final Thread worker = handler.worker;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A payment still here once the worker ends had no outcome, and is reported as
                    // it stands, as pending.
                    worker.join();
                } catch (InterruptedException e) {
                    // Interrupted: the payment stays in running and is reported only if the
                    // observer later finds it finished.
                    return;
                }
                boolean waiting;
                synchronized (running) {
                    waiting = running.remove(message);
                }
                if (waiting) listener.onPurchaseUpdated(message);
            }
        }).start();
    }

    /** Stops waiting for the payment, which is then reported as it stands. */
    public void cancel(Message message) {
        handler.onEvent("cancel", message.getPaymentCode());
        if (handler.worker != null) handler.worker.interrupt();
    }

    public void release() {
        handler.unregisterReceivers();
    }

    /** Takes the running payments out that were paid or refused. */
    private List<Message> finished() {
        List<Message> done = new ArrayList<Message>();
        synchronized (running) {
            for (Message m : new ArrayList<Message>(running)) {
                // Statuses 0 and 1 are still open; anything above counts as paid or refused.
                if (m.getStatus() > 1) {
                    running.remove(m);
                    done.add(m);
                }
            }
        }
        return done;
    }
}
