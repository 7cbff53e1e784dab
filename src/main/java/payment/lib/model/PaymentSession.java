package payment.lib.model;

import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import mobilepay.lib.PurchaseOption;

/**
 * A direct carrier billing payment in progress: the triggers it waits for (SMS that the phone
 * receives) and the actions that matched triggers queued for it. It listens to incoming SMS while
 * it is open.
 */
public class PaymentSession {
    final List<PurchaseOption> purchaseOptions = Collections.synchronizedList(new ArrayList<PurchaseOption>());
    final ActionQueue actionQueue = new ActionQueue();
    final Object lock = new Object();
    private final Context context;
    private final SmsReceiver receiver = new SmsReceiver();

    /** The actions waiting to run, first in first out. */
    static final class ActionQueue {
        private final LinkedList<Action> actions = new LinkedList<Action>();

        synchronized void enqueue(Action action) {
            actions.add(action);
        }

        synchronized Action poll() {
            return actions.poll();
        }
    }

    public PaymentSession(Context context) {
        this.context = context.getApplicationContext();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // 999 is the highest priority an app receiver may ask for, so this session sees each
        // incoming SMS before lower-priority receivers.
        filter.setPriority(999);
        this.context.registerReceiver(receiver, filter);
        receiver.setListener(new SmsReceiver.SmsMatcher(this));
    }

    /** Waits for an SMS matching the trigger. */
    public void addTrigger(PurchaseOption option) {
        purchaseOptions.add(option);
    }

    /** The next action of a matched trigger; waits for one up to timeoutMillis, else null. */
    public Action nextAction(long timeoutMillis) throws InterruptedException {
        synchronized (lock) {
            Action action = actionQueue.poll();
            if (action == null) {
                // Ends early only when whoever queues an action notifies lock. An early or
                // spurious wake with nothing queued still returns null.
                lock.wait(timeoutMillis);
                action = actionQueue.poll();
            }
            return action;
        }
    }

    public void close() {
        // Clears the matcher before unregistering, so a late SMS queues nothing for a closed
        // session.
        receiver.setListener(null);
        context.unregisterReceiver(receiver);
    }
}
