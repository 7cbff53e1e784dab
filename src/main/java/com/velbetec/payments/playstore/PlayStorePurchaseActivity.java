/*
 * Runs one in-app purchase. onCreate reads the plan, user name and session id from the launching
 * intent, builds the billing helper and starts its setup, and SetupFinishedListener then calls
 * startPurchase, which shows a spinner and launches the purchase flow. The purchase screen's
 * result comes back through onActivityResult and goes to the helper on a background task, and the
 * listener given to launchPurchaseFlow reports the outcome and closes the activity. Dialogs 1 and
 * 3 cancel the purchase when dismissed, and onDestroy releases the spinner and the helper.
 */
package com.velbetec.payments.playstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.logging.Logger;
import app.ui.DialogUtils;
import billing.plans.PurchasePlan2;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.StringIds;
import com.velbetec.payments.playstore.utils.BillingHelper;
import com.velbetec.payments.playstore.utils.PurchaseVerifier;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings ("deprecation")
public class PlayStorePurchaseActivity extends Activity {
    private PurchasePlan2 purchasePlan;
    private String userName;
    private String lmsSessionId;

    // Built in onCreate and used by startPurchase and HandleResultTask; onDestroy checks it for
    // null before disposing it.
    PurchaseVerifier billingHelper;
    // Stays null until startPurchase creates it; FinishDialogRunnable and onDestroy both dismiss
    // it.
    ProgressDialog spinner;

    private BillingHelper.PurchaseResultListener purchaseListener = new PurchaseFinishedListener(this);

    // The dialog is not cancelable, so back cannot close it. OK only dismisses it and learn more
    // opens the help page; either way, the dismiss listener set in onCreateDialog runs afterwards.
    private Dialog createErrorDialog(int titleId, int messageId) {
        String url = getString(StringIds.market_help_url);
        url = localizeUrl(url);
        Uri helpUri = Uri.parse(url);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(StringIds.market_learn_more_button, new OpenHelpClickListener(this, helpUri));
        return builder.create();
    }

    private String localizeUrl(String url) {
        // Only the two placeholders change, filled in lower case from the default locale: under an
        // en_US locale, hl=%lang%&gl=%region% becomes hl=en&gl=us.
        if (url.contains("%lang%") || url.contains("%region%")) {
            Locale locale = Locale.getDefault();
            url = url.replace("%lang%", locale.getLanguage().toLowerCase(locale))
                    .replace("%region%", locale.getCountry().toLowerCase(locale));
        }
        return url;
    }

    public void startPurchase() {
        String plan = purchasePlan.billerPlanId;
        //If we're using the sandbox, set the plan to the test product.
        if (BillingServiceProvider.getUseSandboxPreferenceValue(this)) {
            // The test product replaces the real biller plan id, and this swapped id is also the
            // one written into the payload below.
            plan = "android.test.purchased";
        	Logger.debug(".sp_feature.inAppBilling", "entered SANDBOX MODE");
        }
        JSONObject developerPayload = new JSONObject();
        // A JSONException only prints a trace, so the purchase still launches with whichever keys
        // were already put.
        try {
            developerPayload.put("user", this.userName);
            developerPayload.put("plan_id", this.purchasePlan.id);
            developerPayload.put("biller_plan_id", plan);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        spinner = DialogUtils.createProgressDialog(0, this, "", this.getText(StringIds.purchase_spinner_text));
        spinner.show();
        billingHelper.launchPurchaseFlow(this, plan, 1,
                purchaseListener, developerPayload.toString());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No request code is filtered here; every result goes to handleActivityResult off the main
        // thread.
        new HandleResultTask(this, requestCode, resultCode, data).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before the helper is built, because the helper takes the session
        // id and the plan.
        purchasePlan = new PurchasePlan2((Object[]) getIntent().getSerializableExtra("PURCHASE_PLAN_KEY"));
        lmsSessionId = getIntent().getStringExtra("LMS_SESSION_ID");
        userName = getIntent().getStringExtra("USER_NAME_KEY");
        billingHelper = new PurchaseVerifier(this, lmsSessionId, purchasePlan);
        billingHelper.enableDebugLogging(true, "SP.sp_feature.inAppBilling PlayStorePurchaseActivity");
        // The purchase starts only from the setup callback, never directly from onCreate.
        billingHelper.startSetup(new SetupFinishedListener(this));
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        // Only ids 1 and 3 build dialogs. Any other id returns null, so the default branch clears
        // the flag to avoid setting a listener on a null dialog.
        boolean shouldCancelOnDismiss = true;
        Dialog dialog = null;
        switch (id) {
            case 1:
                dialog = createErrorDialog(StringIds.market_cannot_connect_title,
                        StringIds.market_cannot_connect_message);
                break;
            case 3:
                dialog = createErrorDialog(StringIds.market_billing_not_supported_title,
                        StringIds.market_billing_not_supported_message);
                break;
            default:
                shouldCancelOnDismiss = false;
                break;
        }
        if (shouldCancelOnDismiss) {
            dialog.setOnDismissListener(new CancelOnDismissListener(this));
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is disposed only if onCreate got far enough to create it.
        if (spinner != null) {
            spinner.dismiss();
        }
        if (billingHelper != null) {
            billingHelper.dispose();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the plan changes; the user name, session id and existing helper keep their values,
        // and no new purchase starts.
        if (intent != null) {
            Logger.debug("SP.sp_feature.inAppBilling PlayStorePurchaseActivity",
                    "onNewIntent was called with new purchase plan");
            purchasePlan = new PurchasePlan2((Object[]) intent.getSerializableExtra("PURCHASE_PLAN_KEY"));
        }
    }
}
