/*
 * Runs a dialog-driven payment flow and hands the billing result back to the calling activity
 * through setResult. On creation it binds to MpService; once connected it fetches the service
 * description through a PaymentFetcher, starting on a worker thread and finishing on the main
 * looper. It then walks the user through the payment, help, terms, confirmation and progress
 * dialogs, using the managed showDialog, onCreateDialog and onPrepareDialog calls. It builds a
 * Message, sends it through MpService, and reacts to the fetcher and service callbacks (onSuccess,
 * onFailure, onPaymentResult, onPaymentStatus) by setting the result intent and finishing. The
 * fields service, payment, creditPriceIndex, actionBuilder and requestCode are shared by every
 * step, and they survive recreation through the saved bundle and RetainedState.
 */
package mp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import app.auth.RequestSigner;
import mobilepay.lib.DialogController;
import mobilepay.lib.ServiceCallback;
import mobilepay.lib.ApiException;
import mobilepay.lib.CarrierActionBuilder;
import mobilepay.lib.ActionDialogBuilder;
import mobilepay.lib.DatabaseHelper;
import mobilepay.lib.DeviceInfo;
import mobilepay.lib.DialogSurface;
import mobilepay.lib.ErrorReporter;
import mobilepay.lib.HttpRequester;
import mobilepay.lib.OperatorInfo;
import mobilepay.lib.OptionListAdapter;
import mobilepay.lib.PreferenceHelper;
import mobilepay.lib.ResourceHelper;
import mobilepay.lib.StateEntry;
import mobilepay.lib.StorageUtils;
import payment.lib.model.Action;
import payment.lib.model.BundleVersion;
import payment.lib.model.PaymentFetcher;
import payment.lib.model.Message;
import payment.lib.model.MessageQueue;
import payment.lib.model.PaymentProcessor;
import payment.lib.model.PriceProfile;
import payment.lib.model.CardAction;
import payment.lib.model.PaymentService;
import payment.lib.model.ServiceInfo;
import payment.lib.model.Widget;

/**
 * Activity that shows the payment dialogs and returns the billing result to the caller.
 */
public class MpActivity extends Activity implements PaymentProcessor.Listener, PaymentFetcher.FetchCallback {
    /**
     * Ids of the managed dialogs passed to showDialog, dismissDialog and removeDialog.
     * onCreateDialog builds the dialog for each id once, and onPrepareDialog adjusts it on every
     * show; an id that onCreateDialog does not handle falls through to the framework default.
     */
    private static final int DIALOG_FETCHING = 0;
    private static final int DIALOG_EXTERNAL_UI = 1;
    private static final int DIALOG_PAYMENT = 2;
    private static final int DIALOG_PROGRESS = 3;
    private static final int DIALOG_HELP = 4;
    private static final int DIALOG_TERMS = 5;
    private static final int DIALOG_CREDITS = 6;
    private static final int DIALOG_CONFIRM = 7;
    private static final int DIALOG_PENDING = 8;
    private static final int DIALOG_FAILED = 9;
    private static final int DIALOG_WIDGET = 13;
    private static final int DIALOG_STATE = 16;

    /**
     * Click listeners switch on view.getId() against these values, and findViewById uses
     * BUTTON_POSITIVE, BUTTON_INFO and BUTTON_CREDITS to reach buttons inside dialogs built by the
     * DialogSurface.
     */
    private static final int BUTTON_POSITIVE = 4;
    private static final int BUTTON_NEGATIVE = 5;
    private static final int BUTTON_INFO = 6;
    private static final int BUTTON_CREDITS = 7;
    private static final int BUTTON_GO_TO_APP = 1340;

    /**
     * Written as the BILLINGSTATUS result extra and compared with Message.getStatus().
     * onPaymentStatus treats a null message as STATUS_CANCELED.
     */
    private static final int STATUS_CANCELED = 0;
    private static final int STATUS_PENDING = 1;
    private static final int STATUS_CONFIRMED = 2;
    private static final int STATUS_FAILED = 3;

    /**
     * Compared with service.getPayType(). PAY_TYPE_WIDGET goes straight to the widget dialog in
     * onSuccess. PAY_TYPE_CC skips the payment dialog and submits right after a progress dialog.
     */
    private static final int PAY_TYPE_WIDGET = 3;
    private static final int PAY_TYPE_CC = 4;

    /**
     * Set in onServiceConnected and cleared by releaseService. refreshPaymentParams,
     * reportPaymentAccepted and abortPayment check it for null before using it.
     */
    MpService mpService;
    /**
     * Static, so it is shared by every instance in the process. onCreate takes the current value
     * as its requestCode and increments it, so the first instance gets 1, the next 2, and so on.
     */
    private static int instanceCount = 1;
    /**
     * Tags card actions sent through performAction so onPaymentResult can drop results for other
     * requests. reportPaymentAccepted resets it to 0, and RetainedState carries it across a
     * configuration change.
     */
    int requestCode;

    /** Swallows the search key in all dialogs. */
    static final DialogInterface.OnKeyListener menuKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the key, so the search key never reaches the dialog or the
            // activity. Every other key returns false and keeps its default handling.
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                return true;
            }
            return false;
        }
    };

    /**
     * Read from the PRODUCT_TYPE extra, defaulting to 0. The value 1 triggers the
     * already-purchased check before fetching, and onSuccess rejects it for services that sell
     * virtual credits.
     */
    int productType;
    String productName;
    /**
     * Restored from the saved bundle or read from the intent. If it is empty, startFetcher returns
     * false and the flow ends through finishFailed.
     */
    String appSecret;
    String serviceId;
    /**
     * The saved bundle takes precedence, then the intent extra. If both are null,
     * refreshPaymentParams fills it from the selected price's credit display. It is also passed to
     * MpService as the display_string param.
     */
    String displayString;
    /**
     * Custom price from the intent. refreshPaymentParams applies it only for the card pay type and
     * only when at least one of the amount or currency is non-null.
     */
    private String priceAmount;
    private String priceCurrency;

    /**
     * Null until a fetch succeeds, the fallback widget info is created, or the saved bundle
     * restores it. onCreate shows the fetching dialog while it is null, and onServiceConnected
     * starts a fetch only in that case.
     */
    ServiceInfo service;
    /**
     * Defaults to 1.0 from the intent. onSuccess applies any other value to every price; for
     * example, 1.5 is set on each PriceProfile before any dialog shows credits.
     */
    private double creditsMultiplier;

    @Override
    public void onPaymentResult(CardAction action, Message message, int requestCode) {
        // performAction tags each request with the current requestCode. A result carrying a
        // different code is ignored, which also covers results tagged before reportPaymentAccepted
        // reset the field to 0.
        if (this.requestCode != requestCode)   // outdated request
            return;
        // addAction shows the fetching dialog before calling performAction, so it is removed here
        // whatever the outcome.
        removeDialog(DIALOG_FETCHING);
        if (action.getNextAction() != null) {
            if (actionBuilder != null) actionBuilder.onClose();
            removeDialog(DIALOG_EXTERNAL_UI);
            // Closes the external dialog before MpService takes over with the next action, so two
            // action dialogs are never stacked.
            mpService.handleAction(action.getNextAction());
        } else if (action.getSuccessMessage() != null) {
            if (actionBuilder != null) actionBuilder.onClose();
            removeDialog(DIALOG_EXTERNAL_UI);
            // Before the payment is confirmed, the success text is shown as a toast and the
            // activity ends. After confirmation, the text is stored in the builder params under
            // __success__ and the external dialog is shown again with it.
            if (payment.getStatus() != STATUS_CONFIRMED) {
                Toast.makeText(MpActivity.this, action.getSuccessMessage(), Toast.LENGTH_LONG).show();
                finish();
            } else {
                if (actionBuilder != null) {
                    actionBuilder.getParams().put("__success__", action.getSuccessMessage());
                    showDialog(DIALOG_EXTERNAL_UI);
                }
            }
        } else if (action.getErrorMessage() != null) {
            // The external dialog stays open with the error text, so the user can correct the
            // input and submit again.
            if (actionBuilder != null) actionBuilder.onText(action.getErrorMessage());
            Toast.makeText(MpActivity.this, action.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else if (message != null) {
            // A message with no action or text attached ends the flow without setting a result
            // here.
            if (actionBuilder != null) actionBuilder.onClose();
            finish();
        } else {
            // With no action, text or message, the builder is given the literal text "network".
            if (actionBuilder != null) actionBuilder.onText("network");
        }
    }

    /**
     * Returns a new mutable map on each call, so callers can add their own keys (mcc, tc,
     * direction) without affecting one another.
     */
    final Map baseParams() {
        HashMap map = new HashMap();
        map.put("service id", serviceId);
        return map;
    }

    /**
     * Result for a user cancel: RESULT_CANCELED with status 0, product name and service id. The
     * widget dialog is removed first so it is not left attached to a finishing activity.
     */
    public final void finishCanceled() {
        removeDialog(DIALOG_WIDGET);
        Intent data = new Intent();
        data.putExtra("com.fortumo.android.result.BILLINGSTATUS", STATUS_CANCELED);
        data.putExtra("com.fortumo.android.result.PRODUCT_NAME", productName);
        data.putExtra("com.fortumo.android.result.SERVICE_ID", serviceId);

        setResult(RESULT_CANCELED, data);

        // reportFinished runs at most once per instance. abortPayment can set the flag beforehand
        // so that a later cancel does not report again.
        if (!resultReported) {
            Message.reportFinished(MpActivity.this, serviceId, productName, productType);
            resultReported = true;
        }

        finish();
    }

    /**
     * The Message being paid. refreshPaymentParams builds it from the selected price, and
     * startNewPayment builds it for the widget. It survives configuration changes through
     * RetainedState.
     */
    Message payment = null;
    /**
     * Index into the service prices used for the payment and the credit button. For a credits
     * service onSuccess sets it to count minus 2, clamped at 0: 5 prices give 3, and 1 price gives
     * 0.
     */
    int creditPriceIndex = 0;
    /**
     * Volatile because the worker thread in onServiceConnected writes it while the main thread
     * reads it. It is true between requestPayment and onSuccess or onFailure.
     */
    volatile boolean fetching = false;
    /**
     * Stays 0 after a successful fetch. On a failure that falls back to the widget it holds the
     * fetch code (-1 for plain IO errors) and is passed to Widget.createDialog.
     */
    private int fetchingErrorCode = 0;
    PaymentService fetcher;
    /**
     * Created in onCreate on the main thread. It posts the delayed CC submit and the progress
     * ticker.
     */
    private Handler handler;
    /**
     * Built lazily on the first startProgressTicker call. It is empty for the card pay type and
     * holds two texts otherwise.
     */
    private String[] processingMessages;
    /**
     * Guards Message.reportFinished in finishCanceled so the finish is reported only once.
     */
    boolean resultReported = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Only the in-process binder exposes the MpService instance; any other binder is
            // ignored and mpService stays null.
            if (iBinder instanceof MpService.LocalBinder) {
                mpService = ((MpService.LocalBinder) iBinder).getService();
                // Passes the display string to the service as its only param, or null params when
                // the activity has none.
                if (displayString != null) {
                    Map par = new HashMap();
                    par.put("display_string", displayString);
                    mpService.setParams(par);
                } else {
                    mpService.setParams((Map) null);
                }

                // Set the only listener to handle callback events
                mpService.setListener(MpActivity.this);

                // Only request new service fetch when not yet fetched
                if (service == null && !fetching) {
                    // checkPurchased runs on this worker thread. The fetch request itself is
                    // posted to the main looper so that it and the UI work it triggers happen
                    // there.
                    new Thread(new Runnable() {
                        public void run() {
                            // If the fetcher cannot start, finishFailed runs and no fetch is
                            // posted.
                            if (fetcher == null && !startFetcher()) {
                                finishFailed();
                                return;
                            }

                            // An already purchased non-consumable product needs no fetch
                            if (productType == 1 && !TextUtils.isEmpty(productName)) {
                                // A true result ends the worker with fetching cleared and no fetch
                                // posted.
                                if (mpService.checkPurchased(productName, serviceId, appSecret)) {
                                    fetching = false;
                                    return;
                                }
                            }

                            // The fetch is posted to the main looper; by the time it runs, the
                            // activity may already have released its fetcher.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    // releaseService nulls the fetcher when the activity finishes.
                                    // A post that arrives after that ends the flow instead of
                                    // fetching.
                                    if (fetcher == null) {
                                        ErrorReporter.warn("ServiceFetcher seems to be null in onServiceConnected(), Activity " +
                                            "probably lost, aborting ..");
                                        finishFailed();
                                        return;
                                    }

                                    Map par = baseParams();
                                    OperatorInfo operInfo = DeviceInfo.getOperator(MpActivity.this);
                                    par.put("mcc", operInfo.getMcc());
                                    par.put("mnc", operInfo.getMnc());
                                    // The bundle version is looked up for this service and
                                    // operator, and is added to the stats event only when it is
                                    // non-empty.
                                    String bundleVersion = BundleVersion.find(MpActivity.this, serviceId, operInfo);
                                    if (!TextUtils.isEmpty(bundleVersion))
                                        par.put("bundle version", bundleVersion);
                                    Statistics.trackEventWithParams("Fetching started", par);
                                    Statistics.addParam("service id", serviceId);
                                    // Set before the request so that a reconnect while the request
                                    // is pending sees fetching and does not start a second fetch.
                                    fetching = true;
                                    // startFetcher registered this activity as the listener, so
                                    // the outcome arrives in onSuccess or onFailure.
                                    fetcher.requestPayment(MpActivity.this, serviceId, appSecret, "display_payment_window");
                                }
                            });
                        }
                    }).start();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * Handles the confirmation dialog buttons. Any exception is reported and then passed through
     * onPaymentStatus with the current payment, which finishes as a cancel when payment is null.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The confirmation dialog is dismissed before branching, so both buttons leave it
                // closed.
                dismissDialog(DIALOG_CONFIRM);
                switch (view.getId()) {
                    case BUTTON_POSITIVE:
                        // The progress dialog is shown before acceptPayment, so it is already up
                        // when the send starts.
                        showDialog(DIALOG_PROGRESS);
                        Statistics.trackEventWithParams("Payment confirmation accepted", baseParams());
                        acceptPayment();
                        break;

                    case BUTTON_NEGATIVE:
                        // Decline sets the cancel result first; the two stats events are still
                        // tracked while finish is pending.
                        finishCanceled();
                        Statistics.trackEventWithParams("Payment confirmation declined", baseParams());
                        Statistics.trackEventWithParams("Payment declined", baseParams());
                        break;
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
                onPaymentStatus(payment);
            }
        }
    };

    /**
     * Handles the main payment dialog buttons. Any exception is reported and routed through
     * onPaymentStatus, like the confirmation listener.
     */
    private View.OnClickListener paymentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                dismissDialog(DIALOG_PAYMENT);
                switch (view.getId()) {
                    case BUTTON_POSITIVE:
                        // A confirmation step is shown only when the service supplies a standard
                        // or custom confirmation text; with both empty the payment is sent
                        // straight away.
                        if (TextUtils.isEmpty(service.getConfirmation())
                                && TextUtils.isEmpty(service.getCustomConfirmation())) {
                            showDialog(DIALOG_PROGRESS);
                            acceptPayment();
                        } else {
                            showDialog(DIALOG_CONFIRM);
                        }
                        break;

                    case BUTTON_NEGATIVE:
                        Statistics.trackEventWithParams("Payment declined", baseParams());
                        finishCanceled();
                        break;

                    case BUTTON_INFO:
                        // The help dialog offers accept, terms and back paths, and its cancel
                        // returns here.
                        showDialog(DIALOG_HELP);
                        Statistics.trackEventWithParams("Payment info clicked", baseParams());
                        break;

                    case BUTTON_CREDITS:
                        // The credits dialog lists every price; choosing one updates
                        // creditPriceIndex and reshows this dialog.
                        showDialog(DIALOG_CREDITS);
                        break;

                    case BUTTON_GO_TO_APP:
                        HashMap map = new HashMap();
                        // Reads an integer from the private prefs file, defaulting to 0, and
                        // tracks it as a string before cancelling.
                        map.put("trials left", String.valueOf(getSharedPreferences("mp.wrapped.prefs", Context.MODE_PRIVATE)
                            .getInt("mp.wrapped.tasuta_korrad", 0)));
                        Statistics.trackEventWithParams("Go to app clicked", map);
                        finishCanceled();
                        break;
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
                onPaymentStatus(payment);
            }
        }
    };

    @Override
    public void onActionBuilderReady(DialogController builder) {
        this.actionBuilder = builder;
        int logoResourceId = getIntent().getIntExtra("com.fortumo.android.extra.LOGO_RESOURCE_ID", -1);
        if (logoResourceId != -1) {
            this.actionBuilder.setIcon(logoResourceId);
        }
        // For the card pay type the progress dialog from onSuccess is replaced by the action
        // dialog.
        if (service.getPayType() == PAY_TYPE_CC) {
            removeDialog(DIALOG_PROGRESS);
        }
        // Managed dialogs are cached after their first creation. Removing before showing forces
        // onCreateDialog to build a fresh dialog from the new builder.
        removeDialog(DIALOG_EXTERNAL_UI);
        showDialog(DIALOG_EXTERNAL_UI);
    }

    @Override
    public void onSuccess(ServiceInfo service) {
        this.service = service;
        fetching = false;
        fetchingErrorCode = 0;
        removeDialog(DIALOG_FETCHING);

        // The widget pay type goes directly to the widget payment, before the multiplier and
        // before MpService is started with the service.
        if (service.getPayType() == PAY_TYPE_WIDGET) {
            startNewPayment();
            return;
        }

        // A multiplier of exactly 1.00 changes nothing, so the loop runs only for other values.
        if (creditsMultiplier != 1.00) {
            ErrorReporter.debug(String.format("Set credits multiplier to %.2f", creditsMultiplier));
            for (int i = 0; i < service.getPriceCount(); i++)
                service.getPrice(i).setCreditsMultiplier(creditsMultiplier);
        }

        // Starts MpService with the service as a bundle, on top of the existing binding, so the
        // service holds its own copy of the service info.
        startService(new Intent(this, MpService.class).
            putExtra("com.fortumo.android.extra.SERVICE", service.toBundle()));
        if (service.hasVirtualCredits()) {
            // Preselects the second-highest price for credits, matching the initial selection of
            // the credits dialog. For example, 4 prices give index 2.
            creditPriceIndex = Math.max(0, service.getPriceCount() - 2);
        }

        // Non-consumable products cannot be sold with virtual credits. An error and a toast are
        // shown, then onPaymentStatus ends the flow; a null payment ends it as a cancel.
        if (service.hasVirtualCredits() && productType == 1) {
            ErrorReporter.error("Could not make payment since non-consumable payments are not supported for services with virtual credit sales");
            Toast.makeText(this,
                "Could not make payment since non-consumable payments are not supported for services with virtual credit sales",
                Toast.LENGTH_LONG).show();
            onPaymentStatus(payment);
            return;
        }
        if (service.getPriceCount() > 0) {
            // The card pay type builds the payment at once and sends it 500 ms later through the
            // handler, with the progress dialog showing meanwhile.
            if (service.getPayType() == PAY_TYPE_CC) {
                showDialog(DIALOG_PROGRESS);
                refreshPaymentParams();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        reportPaymentAccepted();
                    }
                }, 500L);
            } else {
                ErrorReporter.debug("Show payment dialog");
                // The button order flag has to reach the DialogSurface before DIALOG_PAYMENT is
                // created for the first time.
                dialogFactory.setFeature("DialogFactory.FEATURE_REVERSE_BUTTON_ORDER",
                    String.valueOf(service.isReverseButtonOrder()));
                removeDialog(DIALOG_FETCHING);
                showDialog(DIALOG_PAYMENT);
                Statistics.trackEventWithParams("Payment dialog displayed", baseParams());
            }
        }
    }

    @Override
    public void onFailure(IOException exception) {
        fetching = false;

        String displayMsg;
        Map wutlar = new HashMap();
        // Stays -1 for non-ApiException failures, and that value is stored as fetchingErrorCode if
        // the widget fallback is used.
        int fetchReturnCode = -1;
        if (exception instanceof ApiException) {
            ApiException svcEx = (ApiException) exception;
            fetchReturnCode = svcEx.getCode();
            wutlar.put("Reason", svcEx.getMessage());
            // Codes 1, 2 and 21 show the exception message and -9 shows its details. The listed
            // codes map to resource strings, and any other code gets the generic text, with the
            // details recorded as the reason.
            switch (fetchReturnCode) {
            case -74:
                displayMsg = ResourceHelper.getString(this, "fetching_fail_no_data", new String[0]);
                break;
            case -72:
                Statistics.trackEventWithParams("Fetching failed (airplane mode)", wutlar);
                displayMsg = ResourceHelper.getString(this, "fetching_fail_airplane_mode_enabled", new String[0]);
                break;

            case 1:
            case 2:
                displayMsg = svcEx.getMessage();
                break;

            case -9: // disabled country
                Statistics.trackEventWithParams("Fetching failed (disabled country)", wutlar);
                displayMsg = svcEx.getDetails();
                break;

            case -2:
                // Replaces the message put in Reason above with the details before tracking.
                wutlar.put("Reason", svcEx.getDetails());
                Statistics.trackEventWithParams("Fetching failed (no data)", wutlar);
                displayMsg = ResourceHelper.getString(this, "fetching_fail_no_data", new String[0]);
                break;

            case 5:
            case 6:
                Statistics.trackEventWithParams("Fetching failed (unsupported country)", wutlar);
                displayMsg = ResourceHelper.getString(this, "fetching_fail_unsupported_country", new String[0]);
                break;

            case 7:
                Statistics.trackEventWithParams("Fetching failed (unsupported network)", wutlar);
                displayMsg = ResourceHelper.getString(this, "fetching_fail_unsupported_network", new String[0]);
                break;

            case 72:
                Statistics.trackEventWithParams("Fetching failed (unsupported network)", wutlar);
                displayMsg = ResourceHelper.getString(this, "fetching_fail_unsupported_network", new String[0]);
                break;

            case 21:
                Statistics.trackEventWithParams("Fetching failed (forced widget fallback)", wutlar);
                displayMsg = svcEx.getMessage();
                break;

            case 31:
            case 51:
                Statistics.trackEventWithParams("Fetching failed (unsupported country)", wutlar);
                displayMsg = ResourceHelper.getString(this, "fetching_fail_unsupported_country", new String[0]);
                break;

            default:
                wutlar.put("Reason", svcEx.getDetails());
                Statistics.trackEventWithParams("Fetching failed (generic)", wutlar);
                displayMsg = ResourceHelper.getString(this, "fetching_fail_generic", new String[0]);
                break;
            }
            // Every ApiException branch is logged with its details after the switch.
            ErrorReporter.debug("Service fetch failed: " + svcEx.getDetails(), svcEx);
        } else {
            wutlar.put("Reason", "IO error: " + exception.getMessage());
            Statistics.trackEventWithParams("Fetching failed (generic)", wutlar);
            displayMsg = ResourceHelper.getString(this, "fetching_fail_generic", new String[0]);
            ErrorReporter.error("Service fetch failed", exception);
            fetchReturnCode = -1;
        }

        // Fall back to the standalone widget when that is allowed
        if (DeviceInfo.isWidgetFallbackAllowed(this) && Widget.enabled && !DeviceInfo.isWidgetFallbackBlocked()) {
            this.service = Widget.createServiceInfo(serviceId, appSecret);
            this.fetchingErrorCode = fetchReturnCode;
            startNewPayment();
            return;
        }

        // Without a fallback, the fetching dialog is closed, the text is toasted, and the caller
        // gets the failed result.
        removeDialog(DIALOG_FETCHING);
        Toast.makeText(this, displayMsg, Toast.LENGTH_SHORT).show();
        finishFailed();
    }

    /**
     * Shows a toast for an error reported by the payment service.
     *
     * @param exception the reported error
     */
    @Override
    public void onServiceError(ApiException exception) {

        // Picks a resource key per code and resolves it after the switch. -73 and -2 share the
        // connection text, and every other code uses the unknown-error text.
        int errorCode = exception.getCode();
        String errorMessage;
        switch (errorCode) {
        case -73:
            errorMessage = "cc_connection_error";
            break;
        case -72:
            errorMessage = "fetching_fail_airplane_mode_enabled";
            break;
        case -2:
            errorMessage = "cc_connection_error";
            break;
        default:
            errorMessage = "cc_unknown_error";
            break;
        }
        errorMessage = ResourceHelper.getString(this, errorMessage, new String[0]);
        // Only a toast is shown. The dialogs and the activity stay as they are.
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPaymentStatus(final Message message) {
        removeDialog(DIALOG_PROGRESS);
        if (message != null)
            Statistics.addParam("message status", Integer.toString(message.getStatus()));

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // A null message counts as status 0, which ends as a user cancel before any fields
                // are read from the message.
                int msgStatus = message == null ? 0 : message.getStatus();

                if (msgStatus == STATUS_CANCELED) {
                    finishCanceled();
                    return;
                }

                // Every status other than cancel is returned with RESULT_OK, including pending and
                // failed; BILLINGSTATUS tells them apart.
                Intent data = new Intent();
                data.putExtra("com.fortumo.android.result.SERVICE_ID", message.getServiceId());
                data.putExtra("com.fortumo.android.result.BILLINGSTATUS", msgStatus);
                data.putExtra("com.fortumo.android.result.MESSAGEID", message.getMessageId());
                data.putExtra("com.fortumo.android.result.PRODUCT_NAME", message.getProductName());
                data.putExtra("com.fortumo.android.result.PRODUCT_TYPE", message.getProductType());
                data.putExtra("com.fortumo.android.result.USER_ID", message.getUserId());
                data.putExtra("com.fortumo.android.result.PAYMENT_CODE", message.getPaymentCode());
                // Price, and credit fields for credit services, are added only for a confirmed
                // payment with known service info.
                if (service != null && msgStatus == STATUS_CONFIRMED) {
                    data.putExtra("com.fortumo.android.result.PRICE_CURRENCY", message.getPriceCurrency());
                    data.putExtra("com.fortumo.android.result.PRICE_AMOUNT", message.getPriceAmount());
                    if (service.hasVirtualCredits()) {
                        data.putExtra("com.fortumo.android.result.CREDIT_NAME", message.getCreditName());
                        data.putExtra("com.fortumo.android.result.CREDIT_AMOUNT", message.getCreditAmount());
                    }
                }
                setResult(RESULT_OK, data);

                String displayMsg = null;
                // For the card pay type no pending or failed dialog and no success toast is
                // produced here.
                if (service == null || service.getPayType() != PAY_TYPE_CC) {
                    switch (msgStatus) {
                        case STATUS_PENDING:
                            // Pending shows the pending dialog unless the service disables it, in
                            // which case the activity finishes right away.
                            if (service != null && !service.showPendingDialog()) {
                                finish();
                            } else {
                                showDialog(DIALOG_PENDING);
                            }
                            break;
                        case STATUS_CONFIRMED:
                            if (service != null) {
                                // For example, amount 0.99 and currency EUR give "0.99 EUR". For
                                // credit services the product becomes credit amount plus name,
                                // such as "100 Gold", in place of the display string extra.
                                String priceString = message.getPriceAmount() + " " + message.getPriceCurrency();
                                String productName = getIntent().getStringExtra("com.fortumo.android.extra.DISPLAY_STRING");
                                if (service.hasVirtualCredits())
                                    productName = message.getCreditAmount() + " " + message.getCreditName();

                                // The format with product name is used when a name exists, and the
                                // plain success format otherwise; both receive the price string
                                // and the name.
                                displayMsg = String.format(
                                    TextUtils.isEmpty(productName)
                                        ? ResourceHelper.getString(MpActivity.this, "payment_success", new String[0])
                                        : ResourceHelper.getString(MpActivity.this, "payment_success_product", new String[0]),
                                        priceString, productName);
                            } else {
                                // A confirmed status with no service info gets the
                                // already-purchased text.
                                displayMsg = ResourceHelper.getString(MpActivity.this, "nonconsumable_already_purchased", new String[0]);
                            }
                            break;
                        case STATUS_FAILED:
                            showDialog(DIALOG_FAILED);
                            break;
                    }
                }

                ErrorReporter.debug(displayMsg);
                if (displayMsg != null) {
                    Toast.makeText(MpActivity.this, displayMsg, Toast.LENGTH_LONG).show();
                }

                // The service is released before the activity ends, whatever the status.
                releaseService();

                // Pending and failed keep the activity alive while their message dialogs show;
                // those dialogs call finish on click or cancel.
                if (msgStatus != STATUS_PENDING && msgStatus != STATUS_FAILED) {
                    finish();
                }
            }
        });
    }

    /**
     * Builds a new payment from the selected price.
     */
    final void refreshPaymentParams() {
        if (mpService == null) return;

        Message.Builder builder = new Message.Builder(service);
        builder.setPriceIndex(creditPriceIndex);
        builder.setDeviceId(DeviceInfo.getDeviceId(this));
        builder.setProduct(productName, productType);

        // The display string is filled only when empty, so a caller value or an earlier choice is
        // kept on later rebuilds.
        if (displayString == null) {
            displayString = service.getPrice(creditPriceIndex).formatCreditsDisplay();
        }

        if (service.getPayType() == PAY_TYPE_CC && (priceAmount != null || priceCurrency != null)) {
            builder.setCustomPrice(priceAmount, priceCurrency);
        }

        payment = builder.build();
    }

    /**
     * Sends the built payment through MpService and records stats. It returns early without a
     * bound service or a built payment.
     */
    final void reportPaymentAccepted() {
        if (mpService == null || payment == null) {
            return;
        }

        // Reset before sending, so card results tagged with the code from onCreate no longer match
        // in onPaymentResult.
        requestCode = 0;

        mpService.sendPayment(payment);

        Statistics.addParam("currency", payment.getPriceCurrency());
        Statistics.addParam("user id", payment.getUserId());
        Statistics.addParam("virtual credits", Boolean.valueOf(service.hasVirtualCredits()));

        String d2opt = Boolean.toString(payment.getDoubleOptIn() != 0);
        OperatorInfo op = DeviceInfo.getOperator(this);
        String mcc = op.getMcc();
        String mnc = op.getMnc();
        Map par = baseParams();
        par.put("Double opt-in", d2opt);
        par.put("mcc", mcc);
        par.put("mnc", mnc);
        // The card pay type skips the Payment accepted event.
        if (service.getPayType() != PAY_TYPE_CC) {
            Statistics.trackEventWithParams("Payment accepted", par);
        }
    }

    /**
     * The payment must be rebuilt before sending so the current creditPriceIndex and display
     * string are used.
     */
    private void acceptPayment() {
        refreshPaymentParams();
        reportPaymentAccepted();
    }

    /**
     * With a payment and a bound service the cancel goes through MpService and the activity stays
     * open. Otherwise it ends as a user cancel at once.
     */
    private void abortPayment() {
        if (payment != null && mpService != null) {
            // Without a finish key, the flag is set so that a later finishCanceled does not report
            // the finish again.
            if (uiFinishKey == null) {
                resultReported = true;
            }
            mpService.cancelPayment(payment);
            return;
        }
        finishCanceled();
    }

    /**
     * The fetcher is created and its listener set before validation, so the fetcher is non-null
     * even when this returns false.
     */
    protected final boolean startFetcher() {
        fetcher = new PaymentFetcher();
        fetcher.setListener(this);
        if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(appSecret)) {
            ErrorReporter.error("No valid serviceId/appsecret found in bundled res or intent extras");
            return false;
        }
        return true;
    }

    /**
     * Gives the widget service a zero-amount placeholder price, builds and stores the payment,
     * then shows the widget dialog.
     */
    private void startNewPayment() {
        PriceProfile price = new PriceProfile();
        price.setId("0");
        price.setCode("0");
        price.setCurrency("EUR");
        price.setAmount("0.00");
        price.setVatIncluded(true);
        price.setOperator("unknown");
        price.setProductName("unknown");
        service.addPrice(price);

        Message.Builder builder = new Message.Builder(service);
        builder.setDeviceId(DeviceInfo.getDeviceId(MpActivity.this));
        builder.setProduct(productName, productType);
        builder.setPrice(price);
        payment = builder.build();

        // The database is opened, the payment is written, and the database is closed through the
        // shared helper instance, in that order.
        DatabaseHelper dbh = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = dbh.openDatabase();
        payment.persist(db);
        dbh.closeDatabase();

        showDialog(DIALOG_WIDGET);
    }

    /**
     * Detaches the activity from the fetcher and from MpService so that neither can call back into
     * it afterwards.
     */
    private void releaseService() {
        removeDialog(DIALOG_FETCHING);

        if (fetcher != null) {
            fetcher.setListener(null); /* This will ensure that task won't keep reference to us,
                               thus avoiding its events */
            fetcher = null;
        }

        // Free the service
        if (mpService != null && mpService.getListener() != null && mpService.getListener().hashCode() == hashCode()) {
            mpService.setListener((PaymentProcessor.Listener) null);
            mpService.stopSelf();
            mpService = null;
        }

    }

    /**
     * Failure result: RESULT_OK with the cancel status, product name and type. Unlike
     * finishCanceled, it reports the finish without checking resultReported.
     */
    public final void finishFailed() {
        removeDialog(DIALOG_WIDGET);
        Intent data = new Intent().putExtra("com.fortumo.android.result.PRODUCT_NAME", productName)
                                  .putExtra("com.fortumo.android.result.BILLINGSTATUS", STATUS_CANCELED)
                                  .putExtra("com.fortumo.android.result.PRODUCT_TYPE", productType);
        setResult(RESULT_OK, data);

        Message.reportFinished(MpActivity.this, serviceId, productName, productType);

        finish();
    }

    @Override
    public void finish() {
        if (uiFinishKey != null) {
            SharedPreferences p = getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = p.edit();
            editor.putBoolean(uiFinishKey, true);
            PreferenceHelper.apply(editor);
        }
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Preference key that is set to true when the activity finishes */
    String uiFinishKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xC1000000));

        super.onCreate(savedInstanceState);

        Statistics.startSession(this);
        // Each instance takes a new request code. RetainedState may replace it further down after
        // a configuration change.
        requestCode = instanceCount++;
        dialogFactory = new DialogSurface(this);

        try {
            handler = new Handler();

            // The saved display string takes precedence over the intent extra.
            if (savedInstanceState != null) {
                displayString = savedInstanceState.getString("com.fortumo.android.extra.DISPLAY_STRING");
            }

            if (displayString == null) {
                displayString = getIntent().getStringExtra("com.fortumo.android.extra.DISPLAY_STRING");
            }
            priceAmount = getIntent().getStringExtra("com.fortumo.android.extra.PRICE_AMOUNT");
            priceCurrency = getIntent().getStringExtra("com.fortumo.android.extra.PRICE_CURRENCY");
            productName = getIntent().getStringExtra("com.fortumo.android.extra.PRODUCT_NAME");
            productType = getIntent().getIntExtra("com.fortumo.android.extra.PRODUCT_TYPE", 0);
            creditsMultiplier = getIntent().getDoubleExtra("com.fortumo.android.extra.CREDITS_MULT", 1.0);
            uiFinishKey = getIntent().getStringExtra("com.fortumo.android.extra.UI_FINISH_KEY");

            // After recreation, the fetch flags, credentials, service info, price index and action
            // builder come back from the saved bundle.
            if (savedInstanceState != null) {
                fetching = savedInstanceState.getBoolean("com.fortumo.android.key.FETCHING");
                fetchingErrorCode = savedInstanceState.getInt("com.fortumo.android.key.FETCHING_ERROR_CODE", 0);
                serviceId = savedInstanceState.getString("com.fortumo.android.extra.SERVICE_ID");
                appSecret = savedInstanceState.getString("com.fortumo.android.extra.APP_SECRET");

                Bundle b = savedInstanceState.getBundle("com.fortumo.android.bundle.SERVICE");
                if (b != null) {
                    service = new ServiceInfo(this, b);
                }

                creditPriceIndex = savedInstanceState.getInt("com.fortumo.android.key.CREDIT_PRICE_INDEX");

                Bundle bb = savedInstanceState.getBundle("com.fortumo.android.bundle.ACTION_DIALOG_BUILDER");
                // The builder class is chosen by the stored type string. ActionDialogBuilder
                // receives the service restored just above, so service has to be restored first.
                if (bb != null) {
                    String type = bb.getString("com.fortumo.android.key.ATYPE");
                    if ("CCB".equals(type)) {
                        actionBuilder = new ActionDialogBuilder(this, service, bb);
                    } else {
                        actionBuilder = new CarrierActionBuilder(bb);
                    }
                }
            }

            Statistics.addParam("product name", productName);
            Statistics.addParam("product type", productType);
            Statistics.addParam("price amount", priceAmount);
            Statistics.addParam("price currency", priceCurrency);
            Statistics.addParam("display string", displayString);
            Statistics.addParam("multiplier", Double.toString(creditsMultiplier));

            /* Create the callback binding */
            Intent intentService = new Intent(this, MpService.class);
            // The connection is established asynchronously; onServiceConnected then starts the
            // fetch if needed.
            bindService(intentService, serviceConnection, Context.BIND_AUTO_CREATE);

            // On a configuration change, the previous instance's fetcher is reused and re-pointed
            // at this activity, along with its payment and request code.
            Object retainedState = getLastNonConfigurationInstance();
            if (retainedState != null && retainedState instanceof RetainedState) {
                RetainedState state = (RetainedState) retainedState;

                if (state.fetcher != null) {
                    this.fetcher = state.fetcher;
                    this.fetcher.setListener(this);
                }

                payment = state.payment;
                requestCode = state.requestCode;
            } else {
                // A fresh start with no retained state clears fetching and reads the credentials
                // from the intent, overriding any restored values.
                fetching = false;
                serviceId = getIntent().getStringExtra("com.fortumo.android.extra.SERVICE_ID");
                appSecret = getIntent().getStringExtra("com.fortumo.android.extra.APP_SECRET");
            }


        } catch (Exception e) {
            // A failure during setup is reported and ends the flow through onPaymentStatus, as a
            // cancel when no payment exists.
            ErrorReporter.report(e);
            onPaymentStatus(payment);
        }

        // Store the WebView user agent for the server requests
        WebView wv = new WebView(this);
        // The WebView user agent is stored in a static field of HttpRequester for its requests.
        HttpRequester.userAgent = wv.getSettings().getUserAgentString();

        if (service == null) {
            showDialog(DIALOG_FETCHING);
        }
    }

    /**
     * Set by onActionBuilderReady or restored from the saved bundle. It builds and prepares
     * DIALOG_EXTERNAL_UI and receives state and success params.
     */
    private DialogController actionBuilder;
    private DialogSurface dialogFactory;

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_FETCHING:
                {
                    dialog = dialogFactory.createProgressDialog(ResourceHelper.getString(this, "loading", new String[0]));
                    // Cancelling the loading dialog ends the flow as a user cancel.
                    dialog.setCancelable(true);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            finishCanceled();
                        }
                    });

                    break;
                }

            case DIALOG_PAYMENT:
                {
                    // Footer and alternate button texts must be set on the factory before the
                    // payment dialog is created.
                    dialogFactory.setFeature("DialogFactory.FEATURE_FOOTER_TEXT", service.getFooterText());
                    dialogFactory.setFeature("DialogFactory.FEATURE_ALT_BUTTON_TEXT", service.getAltButtonText());
                    int logoResourceId = getIntent().getIntExtra("com.fortumo.android.extra.LOGO_RESOURCE_ID", -1);
                    Drawable icon;
                    Boolean customIcon;
                    // The caller's logo wins over the bundled cart drawable, and the choice is
                    // tracked as a stats param.
                    if (logoResourceId != -1) {
                        icon = getResources().getDrawable(logoResourceId);
                        customIcon = true;
                    } else {
                        icon = ResourceHelper.getDrawable(this, "cart");
                        customIcon = false;
                    }
                    Statistics.addParam("custom icon", customIcon);
                    dialog = dialogFactory.createPaymentDialog(displayString, icon, paymentClickListener);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            finishCanceled();
                        }
                    });
                    break;
                }

            case DIALOG_WIDGET:
                {
                    // The widget dialog receives the custom price, display string, multiplier and
                    // the fetch error code kept from a fallback.
                    dialog = Widget.createDialog(this, payment, priceAmount, priceCurrency,
                    displayString, creditsMultiplier, fetchingErrorCode);
                    break;
                }

            case DIALOG_PENDING: {
                String statusMsg = null;
                // The service's local pending text is used first, then its general pending text,
                // then the bundled pending string.
                if (service != null) {
                    statusMsg = service.getPendingMessageLocal();
                    if (TextUtils.isEmpty(statusMsg))
                        statusMsg = service.getPendingMessage();
                }
                if (TextUtils.isEmpty(statusMsg)) statusMsg = ResourceHelper.getString(this, "payment_pending", new String[0]);
                dialog = buildMessageDialog(statusMsg);
                break;
            }

            case DIALOG_FAILED: {
                dialog = buildMessageDialog(ResourceHelper.getString(this, "payment_failed", new String[0]));
                break;
            }

            case DIALOG_PROGRESS: {
                // Cancelling the progress dialog aborts the payment and tracks the elapsed
                // seconds. For example, a payment created 12.7 s earlier records "12".
                dialog = dialogFactory.createProgressDialog(ResourceHelper.getString(this, "processing1", new String[0]));
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        abortPayment();
                        if (payment != null) {
                            Map map = new Hashtable();
                            map.put("time", String.valueOf((System.currentTimeMillis() - payment.getCreatedAt()) / 1000L));
                            map.put("Double opt-in", Boolean.toString(payment.getDoubleOptIn() != 0));
                            map.put("service id", serviceId);
                            Statistics.trackEventWithParams("Purchase canceled", map);
                        }
                    }
                });
                // Starts the text ticker at its first message for this dialog.
                startProgressTicker(dialog, 0);
                break;
            }
            case DIALOG_TERMS: {
                // Terms built from here return to the help dialog when cancelled.
                dialog = buildOptionsDialog(DIALOG_HELP);
                break;
            }

            case DIALOG_HELP: {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Accept and terms both close help first.
                        dismissDialog(DIALOG_HELP);
                        switch (view.getId()) {
                            // Without a confirmation text, a card service that already has an
                            // action builder goes back to its action dialog; otherwise the payment
                            // is sent under a progress dialog. With a confirmation text, the
                            // confirm dialog is shown.
                            case BUTTON_POSITIVE:
                                if (TextUtils.isEmpty(service.getConfirmation())
                                        && TextUtils.isEmpty(service.getCustomConfirmation())) {
                                    if (actionBuilder != null
                                            && service.getPayType() == PAY_TYPE_CC) {
                                        showDialog(DIALOG_EXTERNAL_UI);
                                    } else {
                                        showDialog(DIALOG_PROGRESS);
                                        acceptPayment();
                                    }
                                } else {
                                    showDialog(DIALOG_CONFIRM);
                                }
                                break;

                            case BUTTON_INFO:
                                showDialog(DIALOG_TERMS);
                                break;
                        }
                    }
                };

                // For the card type the first button reads back instead of accept and buy.
                String[] buttons = new String[] {
                    ResourceHelper.getString(this, service != null && service.getPayType() == PAY_TYPE_CC ? "back" : "accept_and_buy", new String[0]),
                    ResourceHelper.getString(this, "terms_and_conditions", new String[0]),
                    null
                };
                String appLang = ResourceHelper.getLocale(this).getLanguage();
                // The local help text is used unless an English one exists and either the local
                // one is null or the app language is en. For example, language de with a null
                // local text and an English text set gives the English text.
                String helpText = service.getHelpLocal();
                if (service.getHelpEnglish() != null && (helpText == null || "en".equals(appLang))) helpText = service.getHelpEnglish();

                dialog = dialogFactory.createButtonDialog(helpText, buttons, listener);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling help returns to the action dialog for card services with a
                        // builder, and to the payment dialog otherwise.
                        if (service != null && actionBuilder != null && service.getPayType() == PAY_TYPE_CC) {
                            showDialog(DIALOG_EXTERNAL_UI);
                        } else {
                            showDialog(DIALOG_PAYMENT);
                        }
                    }
                });
                if (service.isSubscription()) {
                    ((Button) dialog.findViewById(BUTTON_POSITIVE)).setText(
                        ResourceHelper.getString(this, "subscribe", new String[0])
                    );
                }

                break;
            }

            case DIALOG_CREDITS: {
                // Builds one label and one price string per price for the single-choice list.
                int count = service.getPriceCount();
                String[] labels = new String[count];
                String[] prices = new String[count];
                for (int i = 0; i < count; i++) {
                    PriceProfile price = service.getPrice(i);
                    labels[i] = price.formatCreditsDisplay();
                    prices[i] = price.getDisplay();
                }
                // The checked row is count minus 2, clamped at 0, whatever creditPriceIndex
                // currently holds.
                int selected = Math.max(0, service.getPriceCount() - 2);
                OptionListAdapter items = new OptionListAdapter(this, labels, prices);
                dialog = new AlertDialog.Builder(this).setSingleChoiceItems(items, selected,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Map map = baseParams();
                            map.put("tc", Integer.toString(which));
                            // Direction is the new index minus the old one; moving from 3 to 1
                            // records -2.
                            map.put("direction", Integer.toString(which - creditPriceIndex));
                            Statistics.trackEventWithParams("Virtual Credits Price Changed", map);
                            creditPriceIndex = which;
                            dialog.dismiss();
                            showDialog(DIALOG_PAYMENT);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            showDialog(DIALOG_PAYMENT);
                        }
                    }).create();
                // The no-title feature is requested before the dialog is shown.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                break;
            }

            case DIALOG_CONFIRM:
            {
                String[] buttons = new String[] {
                    ResourceHelper.getString(this, "ok", new String[0]),
                    null,
                    ResourceHelper.getString(this, "no", new String[0])
                };

                // Get confirmation message from the service
                String confirmation = service.getCustomConfirmation();
                // A custom confirmation replaces the standard one when it is non-empty.
                if (TextUtils.isEmpty(confirmation)) {
                    confirmation = service.getConfirmation();
                }

                WebView vv = new WebView(this);
                vv.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                vv.setBackgroundColor(0);

                // The confirmation HTML is wrapped in a div coloured from the red, green and blue
                // parts of the platform's primary dark text colour, so it is readable on the
                // translucent background.
                if (confirmation != null) {
                    int color = getResources().getColor(android.R.color.primary_text_dark);
                    vv.loadDataWithBaseURL("","<div style=\"color: rgb(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + ")\">" + confirmation + "</div>", "text/html", "UTF-8", "");
                }

                // Links to the terms open the terms dialog
                vv.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // A click on the terms pseudo-URL opens a buttonless terms dialog. The
                        // method returns false for every URL, leaving the load to the WebView.
                        if (url.equalsIgnoreCase("fortumo:dialog/terms")) {
                            Dialog termsDialog = buildOptionsDialog(-1);
                            termsDialog.setOnKeyListener(menuKeyListener);
                            termsDialog.show();
                        }
                        return false;
                    }
                });

                FrameLayout fl = new FrameLayout(this);
                // A minimum width of 260 dp is converted to pixels for the current screen.
                vv.setMinimumWidth(ResourceHelper.dpToPx(this, 260.0F));
                fl.addView(vv);
                dialog = dialogFactory.createViewDialog(buttons, fl, confirmClickListener);
                // Cancelling the confirmation returns to the help dialog.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showDialog(DIALOG_HELP);
                    }
                });
                Statistics.trackEventWithParams("Confirmation dialog displayed", baseParams());

                break;
            }

            case DIALOG_EXTERNAL_UI: {
                // Without a builder no dialog is built, and the request falls through to
                // super.onCreateDialog.
                DialogController builder = actionBuilder;
                if (builder != null) {
                    dialog = builder.createDialog(this, dialogFactory);
                }

                break;
            }

            case DIALOG_STATE:
            {
                dialog = buildStateDialog();
                break;
            }
        }

        if (dialog != null) {
            // The shared listener swallows the search key in every dialog built here.
            dialog.setOnKeyListener(menuKeyListener);
            dialog.setCanceledOnTouchOutside(false);

            Window window = dialog.getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return dialog != null ? dialog : super.onCreateDialog(id);
    }

    /**
     * Builds the terms dialog. dialogId is the dialog that cancel returns to, and -1 shows the
     * terms with no buttons.
     */
    private Dialog buildOptionsDialog(final int dialogId) {
        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses DIALOG_TERMS on any button, including when this dialog was shown
                // directly from a pseudo-URL.
                dismissDialog(DIALOG_TERMS);
                switch (view.getId()) {
                    case BUTTON_POSITIVE:
                        // Accept goes back to the card action dialog when one exists, otherwise it
                        // follows the same confirm-or-send choice as the payment dialog.
                        if (actionBuilder != null && service.getPayType() == PAY_TYPE_CC) {
                            showDialog(DIALOG_EXTERNAL_UI);
                        } else {
                            if (TextUtils.isEmpty(service.getConfirmation())
                                    && TextUtils.isEmpty(service.getCustomConfirmation())) {
                                showDialog(DIALOG_PROGRESS);
                                acceptPayment();
                            } else {
                                showDialog(DIALOG_CONFIRM);
                            }

                        }
                        break;
                    case BUTTON_NEGATIVE:
                        showDialog(DIALOG_HELP);
                        break;
                }
            }};

        // A back button is added only when the factory reports support for one.
        String[] buttons = new String[] {
            ResourceHelper.getString(this, service != null && service.getPayType() == PAY_TYPE_CC ? "ok" : "accept_and_buy", new String[0]),
            null,
            dialogFactory.hasBackButton() ? ResourceHelper.getString(this, "back", new String[0]) : null
        };
        // Without a dialog to return to the terms are shown without buttons
        String[] shownButtons = dialogId == -1 ? new String[] {null, null, null} : buttons;

        String appLang = ResourceHelper.getLocale(this).getLanguage();
        String serviceName = service.getTermsLocal();
        // Same language rule as help: English replaces the local terms when the local text is null
        // or the app language is en.
        if (service.getTermsEnglish() != null && (serviceName == null || "en".equals(appLang))) serviceName = service.getTermsEnglish();

        Dialog dialog = dialogFactory.createButtonDialog(serviceName, shownButtons, listener2);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog2) {
                // Cancel reopens the dialog the caller passed in.
                showDialog(dialogId);
            }
        });

        // If this is a subscription, change text on button
        if (service.isSubscription()) {
            ((Button) dialog.findViewById(BUTTON_POSITIVE)).setText(
                ResourceHelper.getString(this, "subscribe", new String[0])
            );
        }

        return dialog;
    }

    /**
     * Both the button click and cancel end the activity, so the pending and failed dialogs close
     * the flow.
     */
    private Dialog buildMessageDialog(String text) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };


        Dialog dialog = dialogFactory.createMessageDialog(text, listener);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog2) {
                finish();
            }
        });

        return dialog;
    }

    /**
     * Lists the states behind a leading not-available entry, so list index i+1 is state i. Picking
     * a row stores its code, or an empty string for row 0, in the builder's __state__ param.
     */
    private Dialog buildStateDialog() {
        StateEntry[] states = StateEntry.all();
        String current = actionBuilder != null ? actionBuilder.getParam("__state__") : null;
        String[] names = new String[states.length + 1];
        String[] details = new String[states.length + 1];
        names[0] = ResourceHelper.getString(this, "cc_card_state_na", new String[0]);
        int selected = -1;
        for (int i = 0; i < states.length; i++) {
            StateEntry state = states[i];
            // Capitalises only the first letter; a state name TEXAS becomes "Texas".
            names[i + 1] = state.name.substring(0, 1).toUpperCase() + state.name.substring(1).toLowerCase();
            // The first code matching the current param, ignoring case, is checked.
            if (selected == -1 && current != null && current.equalsIgnoreCase(states[i].code)) {
                selected = i + 1;
            }
        }
        // An empty state selects the "not available" entry
        int checked = selected == -1 && current != null && current.equals("") ? 0 : selected;
        OptionListAdapter items = new OptionListAdapter(this, names, details);
        Dialog dialog = new AlertDialog.Builder(this).setSingleChoiceItems(items, checked,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (actionBuilder != null) {
                        actionBuilder.putParam("__state__", which > 0 ? StateEntry.all()[which - 1].code : "");
                    }
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // The dialog is removed on cancel so the next show rebuilds it with the
                    // current param checked.
                    removeDialog(DIALOG_STATE);
                }
            }).create();
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Every 5 s, replaces the text of the view with id 1 with the next processing message, then
     * schedules itself with the next index.
     */
    private void startProgressTicker(final Dialog dialog, final int index) {
        if (processingMessages == null) {
            processingMessages = service != null && service.getPayType() == PAY_TYPE_CC
                ? new String[]{}
                : new String[]{ResourceHelper.getString(this, "processing2", new String[0]),
                               ResourceHelper.getString(this, "processing3", new String[0])};
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops once the dialog is hidden or the messages run out. With two texts:
                // processing2 at 5 s, processing3 at 10 s, and the check fails at 15 s. The card
                // type's empty array changes nothing.
                if (dialog.isShowing() && index < processingMessages.length) {
                    ((TextView) dialog.findViewById(1))
                        .setText(processingMessages[index]);
                    startProgressTicker(dialog, index + 1);
                }
            }
        }, 5000L);
    }

    @Override
    protected void onDestroy() {
        try {
            if (isFinishing()) {
                releaseService();

                // End the statistics session after a short delay
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5000L);
                            Statistics.endSession(getApplicationContext());
                        } catch (InterruptedException ex) {
                        }
                    }
                }).start();
            }

            MessageQueue accessor = new MessageQueue(this);
            accessor.reload();
            // A non-empty message queue schedules a status check, so pending payments are followed
            // up after the activity is gone.
            if (accessor.size() > 0) StatusUpdateService.scheduleCheck(this);

            // Unbinding happens on every destroy, including configuration changes; the next
            // instance binds again in onCreate.
            unbindService(serviceConnection);

            if (fetcher != null) {
                // The retained fetcher is detached here and given the next instance as its
                // listener in onCreate.
                fetcher.setListener(null); // this will ensure that task won't keep reference to us,
                // thus avoiding its events
                if (fetching) removeDialog(DIALOG_PROGRESS);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }


        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return menuKeyListener.onKey(null, keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        if (id == DIALOG_PAYMENT) {
            // View id 8 holds the price line; the display text falls back to amount plus currency,
            // such as "0.99 EUR".
            TextView text = (TextView) dialog.findViewById(8);
            PriceProfile profile = service.getPrice(creditPriceIndex);
            String price = profile.getDisplay();

            if (TextUtils.isEmpty(price)) {
                price = profile.getAmount() + " " + profile.getCurrency();
            }

            // The VAT choice follows the first price, while the price shown follows the selected
            // one.
            if (service.getPrice(0).isVatIncluded()) {  // pre-taxed pricing profile
                text.setText(String.format(
                        ResourceHelper.getString(this, "pay", new String[0]), price));
            } else {
                text.setText(String.format(
                        ResourceHelper.getString(this, "pay_vat", new String[0]), price, service.getVatText()));
            }

            // The info button is hidden when both help texts are blank, since help would have
            // nothing to show.
            if (StorageUtils.isBlank(service.getHelpEnglish()) &&
                    StorageUtils.isBlank(service.getHelpLocal())) {
                Button info = (Button) dialog.findViewById(BUTTON_INFO);
                if (info != null) {
                    info.setVisibility(View.GONE);
                }
            }


            // The credits button shows the label of the selected price, so it reflects the choice
            // made in the credits dialog.
            if (service.hasVirtualCredits()) {
                Button neutral = (Button) dialog.findViewById(BUTTON_CREDITS);
                neutral.setVisibility(View.VISIBLE);
                neutral.setText(service.getPrice(creditPriceIndex).formatCreditsDisplay());
            }

            if (service.isSubscription()) {
                // Modify button text
                ((Button) dialog.findViewById(BUTTON_POSITIVE)).setText(
                    ResourceHelper.getString(this, "subscribe", new String[0])
                );

                // Add the subscription period to the text
                String period = ResourceHelper.getString(this, "sub_" + service.getSubscriptionPeriod(), new String[0]);
                ((TextView) dialog.findViewById(1)).setText(
                    ResourceHelper.getString(this, "phone_bill_subs", new String[] { period })
                );
            }

        } else if (id == DIALOG_EXTERNAL_UI) {
            DialogController builder = actionBuilder;
            if (builder != null) {
                // The builder prepares its own views first; for a card payment with a display
                // string, view id 2 is then set to that string and made visible.
                builder.prepare(this, dialog, dialogFactory);
                if (service != null) {
                    if (service.getPayType() == PAY_TYPE_CC && payment != null) {
                        if (displayString != null) {
                            View view = dialog.findViewById(2);
                            if (view != null && view instanceof TextView) {
                                final TextView textview = (TextView) view;
                                textview.setText(displayString);
                                textview.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                // Submitting sends every builder param to MpService, after logging each key, and
                // removes the dialog so it is rebuilt on its next show.
                actionBuilder.setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (Object item : actionBuilder.getParams().entrySet()) {
                            Map.Entry entry = (Map.Entry) item;
                            ErrorReporter.debug("param key: " + (String) entry.getKey());
                        }
                        mpService.submitParams(actionBuilder.getParams());
                        removeDialog(DIALOG_EXTERNAL_UI);
                    }
                });

                // Cancelling the action dialog aborts the payment and removes the dialog.
                actionBuilder.setCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        abortPayment();
                        removeDialog(DIALOG_EXTERNAL_UI);
                    }
                });

                actionBuilder.setCallback(new ServiceCallback() {
                    @Override
                    public RequestSigner getSigner() {
                        // Returns null when the service has no signing key or the signer
                        // constructor throws.
                        if (service != null && service.getSigningKey() != null) {
                            try {
                                return new RequestSigner(service.getSigningKey());
                            } catch (Exception ex) {
                            }
                        }
                        return null;
                    }

                    @Override
                    public void setMessage(String url) {
                        // Custom-scheme pseudo-URLs are matched ignoring case and routed to terms,
                        // help, rebuilding this dialog, restarting the payment, finishing, or the
                        // state picker.
                        if (url.equalsIgnoreCase("fortumo:dialog/terms")) {
                            Dialog termsDialog = buildOptionsDialog(-1);
                            termsDialog.setOnKeyListener(menuKeyListener);
                            termsDialog.show();
                            return;
                        }
                        if (url.equalsIgnoreCase("fortumo:dialog/help")) {
                            showDialog(DIALOG_HELP);
                            return;
                        }
                        if (url.equalsIgnoreCase("fortumo:dialog/action")) {
                            removeDialog(DIALOG_EXTERNAL_UI);
                            showDialog(DIALOG_EXTERNAL_UI);
                            return;
                        }
                        if (url.equalsIgnoreCase("fortumo:dialog/restart")) {
                            removeDialog(DIALOG_EXTERNAL_UI);
                            // A restart rebuilds and resends the payment.
                            acceptPayment();
                            return;
                        }
                        if (url.equalsIgnoreCase("fortumo:finish")) {
                            onPaymentStatus(payment);
                            return;
                        }
                        if (url.equalsIgnoreCase("fortumo:dialog/state")) {
                            showDialog(DIALOG_STATE);
                            return;
                        }

                        // Only http and https links open through ACTION_VIEW, and a failure to
                        // start an activity is ignored.
                        if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void addAction(Action action) {
                        // Card actions run through MpService with the current requestCode behind
                        // the loading dialog, and their result arrives in onPaymentResult. Any
                        // other action closes this dialog and goes to the service.
                        if (action instanceof CardAction) {
                            showDialog(DIALOG_FETCHING);
                            mpService.performAction((CardAction) action, payment, requestCode);
                            return;
                        }
                        removeDialog(DIALOG_EXTERNAL_UI);
                        mpService.handleAction(action);
                    }
                });
            }
        } else if (id == DIALOG_WIDGET) {
            // The widget fills its dialog from the current payment and service on each show.
            Widget.prepareDialog(dialog, payment, this, service);
        }
        else {
            super.onPrepareDialog(id, dialog);
        }
    }

    /**
     * Carries the live fetcher, payment and request code from one instance to the next across a
     * configuration change.
     */
    final class RetainedState {
        private PaymentService fetcher;
        private Message payment;
        private int requestCode;

        private RetainedState(PaymentService k, Message p, int req) {
            fetcher = k;
            payment = p;
            requestCode = req;
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return new RetainedState(fetcher, payment, requestCode);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean("com.fortumo.android.key.FETCHING", fetching);
        savedInstanceState.putInt("com.fortumo.android.key.FETCHING_ERROR_CODE", fetchingErrorCode);
        savedInstanceState.putString("com.fortumo.android.extra.SERVICE_ID", serviceId);
        savedInstanceState.putString("com.fortumo.android.extra.APP_SECRET", appSecret);
        savedInstanceState.putString("com.fortumo.android.extra.DISPLAY_STRING", displayString);

        // Service info and the price index are saved only once a service exists; onCreate falls
        // back to index 0 when the key is absent.
        if (service != null) {
            savedInstanceState.putBundle("com.fortumo.android.bundle.SERVICE", service.toBundle());
            savedInstanceState.putInt("com.fortumo.android.key.CREDIT_PRICE_INDEX", creditPriceIndex);
        }

        // The builder saves itself as a bundle, including the type string that onCreate uses to
        // choose the builder class.
        if (actionBuilder != null) savedInstanceState.putBundle("com.fortumo.android.bundle.ACTION_DIALOG_BUILDER",
            actionBuilder.getBundle());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
