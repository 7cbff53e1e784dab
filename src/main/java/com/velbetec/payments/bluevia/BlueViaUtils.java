/*
 * Provides BlueVia billing as a shared singleton. doPurchase packs the plan, session id and
 * sandbox preference into an intent for BlueViaPurchaseActivity. Both doPurchase and
 * createPurchaseButton store the listener in the static msListener, through which the activity's
 * tasks later report success, cancel or error. retryPurchase replays stored purchase data to the
 * server.
 */
package com.velbetec.payments.bluevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import billing.plans.PurchasePlan2;
import billing.plans.PurchaseService;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;

public class BlueViaUtils extends BillingServiceProvider {
    private static final BlueViaUtils mInstance = new BlueViaUtils();

    public static final String PURCHASE_PLAN_KEY = "PURCHASE_PLAN_KEY";
    public static final String LMS_SESSION_ID = "LMS_SESSION_ID";
    public static final String IS_SANDBOX_KEY = "IS_SANDBOX_KEY";
    /**
     * Static so that the tasks of BlueViaPurchaseActivity, which holds no reference to this
     * object, can reach it; a later purchase replaces the listener of an earlier one.
     */
    static PurchaseListener msListener;

    public static BlueViaUtils getInstance() { return mInstance; }

    @Override
    public View createPurchaseButton(Activity actx, PurchasePlan2 plan,
                                     PurchaseListener listener,
                                     String sessionId, String userId,
                                     ViewGroup.LayoutParams params) {
        Context ctx = actx.getApplicationContext();
        msListener = listener;
        // runAndWait builds the view through BuyButtonProvider, and its result is cast to View.
        return (View) new BuyButtonProvider(this, ctx, params, plan, listener,
            sessionId, userId).runAndWait(actx);
    }

    @Override
    public void doPurchase(Activity actx, PurchasePlan2 plan,
                           PurchaseListener listener, String sessionId,
                           String userId) {
        Intent intent = new Intent(actx, BlueViaPurchaseActivity.class);
        intent.putExtra(PURCHASE_PLAN_KEY, plan.toObjectArray());
        intent.putExtra(LMS_SESSION_ID, sessionId);
        // BlueViaPurchaseActivity turns true into the SANDBOX environment, and false or an absent
        // extra into LIVE.
        intent.putExtra(IS_SANDBOX_KEY, BillingServiceProvider.getUseSandboxPreferenceValue(actx));
        msListener = listener;
        actx.startActivity(intent);
    }

    @Override
    public boolean retryPurchase(String sessionId, String purchaseData) {
        // Reads the paymentId@@billerPlanId@@planId string that PurchaseSaveTask stores; for
        // example, "p7@@gold@@3" gives receiptId p7, billerPlanId gold and planId 3. Malformed
        // data throws here, before the try.
        String[] values = purchaseData.split ("@@");
        String receiptId  = values[0];
        String billerPlanId   = values[1];
        long planId = Long.parseLong(values[2]);

        try {
            return PurchaseService.notifyBlueViaPurchaseDone(sessionId, receiptId, billerPlanId, planId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
