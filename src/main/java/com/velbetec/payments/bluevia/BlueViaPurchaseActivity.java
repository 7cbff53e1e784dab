/*
 * Hosts the BlueVia checkout in a WebView and drives it through a chain of background tasks.
 * PaymentClientInitTask opens a checkout and loads its auth page, and VerifierWebViewClient spots
 * the success page and calls verifyPurchase. PaymentPollTask then confirms the payment and calls
 * completePurchase, and PurchaseSaveTask reports it to the server. The tasks read and write this
 * activity's package-private fields directly, so fields such as paymentClient and checkoutSession
 * must be set by an earlier step before a later one reads them. Outcomes go to
 * BlueViaUtils.msListener, and the activity finishes when the flow ends in success, cancel or
 * error.
 */
package com.velbetec.payments.bluevia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewCompat;
import android.webkit.WebView;

import app.ui.DialogUtils;
import billing.plans.PurchasePlan2;
import lib.vendor.sdk.core.config.env.ClientConfig;
import lib.vendor.sdk.core.oauth.model.CheckoutSession;
import lib.vendor.sdk.core.payment.client.PaymentClient;
import lib.vendor.sdk.core.payment.model.PurchaseResult;

import com.velbetec.payments.LayoutIds;
import com.velbetec.payments.StringIds;
import com.velbetec.payments.ViewIds;

public class BlueViaPurchaseActivity extends Activity {
    ClientConfig.Environment2 environment;
    PaymentClient paymentClient;
    WebView webView;
    CheckoutSession checkoutSession;
    PurchasePlan2 plan;
    ProgressDialog progressDialog;
    String itemName;
    String sessionId;
    int amountCents;

    /**
     * Holds only the most recently started task, since each step replaces it.
     */
    private AsyncTask<Void, Void, Void> task;

    private void startPurchase() {
        progressDialog.show();
        task = new PaymentClientInitTask(this);
        task.execute();
    }

    void completePurchase(PurchaseResult result) {
        progressDialog.show();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        task = new PurchaseSaveTask(this, prefs, result);
        task.execute();
    }

    void verifyPurchase(String payerId) {
        progressDialog.show();
        task = new PaymentPollTask(this, payerId);
        task.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.bluevia_purchase_activity);
        progressDialog = DialogUtils.createProgressDialog(0
            , this,
            "",
            getText(StringIds.purchase_spinner_text));
        progressDialog.show();
        webView = (WebView) findViewById(ViewIds.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        //Disable WebView HW acceleration flag
        ViewCompat.setLayerType(webView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new VerifierWebViewClient(this));
        // The plan arrives as the Object[] that BlueViaUtils.doPurchase put into the intent with
        // plan.toObjectArray().
        plan = new PurchasePlan2((Object[]) getIntent().getSerializableExtra(BlueViaUtils.PURCHASE_PLAN_KEY));
        // Rounds the price up to whole cents: 4.99 becomes 499, and 4.995 becomes 499.5 and then
        // 500.
        amountCents = (int)Math.ceil(plan.price.movePointRight(2).doubleValue());
        itemName = plan.priceCurrency;
        sessionId = getIntent().getStringExtra(BlueViaUtils.LMS_SESSION_ID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must be set before startPurchase, because PaymentClientInitTask reads environment to
        // build the client. This runs on every resume, so each return to the activity starts a new
        // init task.
        environment = getIntent().getBooleanExtra(BlueViaUtils.IS_SANDBOX_KEY, false) ? ClientConfig.Environment2.SANDBOX : ClientConfig.Environment2.LIVE;
        startPurchase();
    }


}
