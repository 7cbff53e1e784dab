package mp;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobilepay.lib.ActionDialogBuilder;
import mobilepay.lib.CarrierActionBuilder;
import mobilepay.lib.DatabaseHelper;
import mobilepay.lib.DeviceInfo;
import mobilepay.lib.DialogController;
import mobilepay.lib.MoAction;
import mobilepay.lib.PaymentAction;
import mobilepay.lib.ProductPaymentsRequest;
import mobilepay.lib.PurchaseOption;
import mobilepay.lib.StorageUtils;
import mobilepay.lib.UiPredefinedAction;
import payment.lib.model.Action;
import payment.lib.model.CardAction;
import payment.lib.model.Message;
import payment.lib.model.PaymentProcessor;
import payment.lib.model.PaymentSession;
import payment.lib.model.PurchaseManager;
import payment.lib.model.ServiceInfo;

/**
 * Runs the payments of the payment screen, which binds it: SMS payments through the purchase
 * manager, carrier and card payments through the actions the billing server describes. It tells
 * its listener (the screen) what happens; it is started with the fetched service.
 */
public class MpService extends Service implements PurchaseManager.PurchaseListener {
    private final IBinder binder = new LocalBinder();
    /**
     * Work from background threads is posted here, so the listener and the action flow run on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each use copies it into a local first, so a listener cleared between the check and the call
     * is never called as null.
     */
    private volatile PaymentProcessor.Listener listener;
    /**
     * Kept across payments until setParams or submitParams change it.
     */
    private final Map params = new HashMap();
    private ServiceInfo service;
    private SQLiteDatabase database;
    private PurchaseManager purchases;
    private PaymentSession session;
    private Message payment;
    /**
     * Index of the running action in the pay type's action list.
     */
    private int nextCarrierAction;

    /** Gives the screen, in this process, the service itself. */
    public class LocalBinder extends Binder {
        public MpService getService() {
            return MpService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Opened here and closed in onDestroy. The purchase manager shares this database.
        database = DatabaseHelper.getInstance(this).openDatabase();
        purchases = new PurchaseManager(this, database, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without the service extra keeps the service already set.
        Bundle b = intent == null ? null : intent.getBundleExtra("com.fortumo.android.extra.SERVICE");
        if (b != null) service = new ServiceInfo(this, b);
        // A killed service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The purchase manager uses the database, so it is released before the database is closed.
        purchases.release();
        if (session != null) session.close();
        // Clearing session ends the trigger thread, which loops only while session is still the
        // one it opened.
        session = null;
        DatabaseHelper.getInstance(this).closeDatabase();
        super.onDestroy();
    }

    /** Values for the payment's requests (e.g. the display string); null clears them. */
    public void setParams(Map params) {
        this.params.clear();
        if (params != null) this.params.putAll(params);
    }

    public void setListener(PaymentProcessor.Listener listener) {
        this.listener = listener;
    }

    public PaymentProcessor.Listener getListener() {
        return listener;
    }

    /**
     * Whether the non-consumable product was bought already (the billing server's list of the
     * user's payments is stored first); if so the listener hears of that payment. Blocks.
     */
    public boolean checkPurchased(String productName, String serviceId, String appSecret) {
        // The server's list is stored first, because findPaid reads the database, not the answer.
        new ProductPaymentsRequest(this, database).loadPayments(productName, appSecret, DeviceInfo.getUserId(this));
        Message paid = Message.findPaid(database, serviceId, productName);
        if (paid == null) return false;
        report(paid);
        return true;
    }

    /** Starts paying the payment the way its service bills. */
    public void sendPayment(Message message) {
        // Kept because later actions of the flow update this message.
        payment = message;
        message.persist(database);
        // Pay type 0 pays by SMS through the purchase manager, 4 runs the card actions, and any
        // other the carrier actions.
        if (service.getPayType() == 0) {
            purchases.purchase(message, params);
        } else {
            List<Action> actions = service.getPayType() == 4 ? service.getCreditCardActions() : service.getCarrierActions();
            // Reset so runNextAction walks the list from its start.
            nextCarrierAction = 0;
            // With no actions nothing runs and no status is reported.
            if (!actions.isEmpty()) handleAction(actions.get(0));
        }
    }

    /** Stops the payment; it is reported as it then stands. */
    public void cancelPayment(Message message) {
        // For pay types other than 0, the message is only reported as it stands.
        if (service.getPayType() == 0) {
            purchases.cancel(message);
        } else {
            report(message);
        }
    }

    /** Runs one action of the payment's flow. */
    public void handleAction(Action action) {
        if (action instanceof CardAction) {
            // Card requests started from the flow use request code 0.
            performAction((CardAction) action, payment, 0);
        } else if (action instanceof PaymentAction) {
            // The status is saved before the listener hears of it.
            payment.setStatus(((PaymentAction) action).getPaymentStatus());
            payment.persist(database);
            payment.notifyResult(this);
            report(payment);
        } else if (action instanceof MoAction) {
            StorageUtils.sendSms(((MoAction) action).getShortcode(), ((MoAction) action).getContent(), null);
            // The next action runs once sendSms returns.
            runNextAction();
        } else if (action instanceof PurchaseOption) {
            // The trigger waits in the session for its SMS while the flow goes on.
            openSession().addTrigger((PurchaseOption) action);
            runNextAction();
        } else if (action instanceof UiPredefinedAction && service.getPayType() == 4) {
            Map named = new HashMap();
            // A later action with the same name replaces an earlier one.
            for (Action a : ((UiPredefinedAction) action).getActions()) named.put(a.getName(), a);
            showBuilder(new ActionDialogBuilder(service, action.getName(), params, named));
        } else {
            // Any other action, an unknown type included, becomes a carrier screen built from its
            // bundle.
            showBuilder(new CarrierActionBuilder(action.toBundle()));
        }
    }

    /**
     * Sends the request action with the payment's values in the background; the listener gets its
     * answer with the request code (the message is null when no answer came).
     */
    public void performAction(final CardAction action, final Message message, final int requestCode) {
        // The params are copied into the action's fields here, before the worker starts, so later
        // param changes don't reach this request.
        for (Object entry : params.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            action.addField(new Action.ActionField((String) e.getKey(), (String) e.getValue(), false, null));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // perform runs off the main thread. false means no answer came.
                final boolean answered = action.perform(message, service);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PaymentProcessor.Listener l = listener;
                        // Whichever listener is set when the answer arrives gets it. With none set
                        // it is dropped.
                        if (l != null) l.onPaymentResult(action, answered ? message : null, requestCode);
                    }
                });
            }
        }).start();
    }

    /** Values the user gave on a screen of the flow; the flow goes on with its next action. */
    public void submitParams(Map values) {
        // New values overwrite earlier ones of the same key.
        params.putAll(values);
        runNextAction();
    }

    @Override
    public void onPurchaseError(Message message) {
        report(message);
    }

    @Override
    public void onPurchaseUpdated(Message message) {
        // Only a settled status (not 1, pending) is announced by notifyResult, but every update is
        // reported.
        if (message.getStatus() != 1) message.notifyResult(this);
        report(message);
    }

    private void runNextAction() {
        List<Action> actions = service.getPayType() == 4 ? service.getCreditCardActions() : service.getCarrierActions();
        // Past the last action the flow stops and nothing is reported.
        if (++nextCarrierAction < actions.size()) handleAction(actions.get(nextCarrierAction));
    }

    private void showBuilder(DialogController builder) {
        PaymentProcessor.Listener l = listener;
        if (l != null) l.onActionBuilderReady(builder);
    }

    /** Listens for the SMS of the payment's triggers, and runs the actions they start. */
    private PaymentSession openSession() {
        // One session at a time: later triggers join the open one and its single reader thread.
        if (session == null) {
            final PaymentSession opened = new PaymentSession(this);
            session = opened;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Stops once session no longer refers to this one, which onDestroy causes.
                        while (session == opened) {
                            // A returned action is handed to the main thread, where the rest of
                            // the flow runs.
                            final Action action = opened.nextAction(1000L);
                            if (action != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleAction(action);
                                    }
                                });
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }).start();
        }
        return session;
    }

    private void report(Message message) {
        PaymentProcessor.Listener l = listener;
        if (l != null) l.onPaymentStatus(message);
    }
}
