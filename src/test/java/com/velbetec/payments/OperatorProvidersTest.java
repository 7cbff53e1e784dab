package com.velbetec.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;

import billing.plans.PurchasePlan2;

import com.velbetec.payments.fortumo.FortumoPaymentActivity;

import iap.stub.AssetStoreStandIn;
import mp.MpActivity;
import sdp.stub.SdpAuthorizationStandIn;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The operator billing providers, from their resource entry to the LMS notification: unpaid until
 * the test has the subscriber pay (on the operator's stand-in, or on the LMS where the operator
 * tells it).
 */
public class OperatorProvidersTest extends PaymentsTestBase {

    @Test
    public void inPlatPurchaseCountsOnceTheOperatorToldTheLms() throws Exception {
        // The first attempt reaches the LMS stub while it still refuses payments, so the listener
        // gets an error; only after verification is switched on does the second attempt succeed.
        BillingServiceProvider inPlat = BillingServiceProvider.get("inplat");
        inPlat.doPurchase(shop(), gold, listener, session, "ann@example.com");
        assertTrue(nextOutcome().startsWith("error"));
        lms.setPaymentsVerified(true);
        inPlat.doPurchase(shop(), gold, listener, session, "ann@example.com");
        assertEquals("success", nextOutcome());
        // Index 1 is the second InPlatPay notification, so both attempts must have notified the
        // LMS stub, and the accepted one carries gold's id 7.
        assertTrue(notifications("InPlatPay").get(1).contains("plan_id=7"));
    }

    @Test
    public void telKomSelSubscribesBySmsToTheOperator() throws Exception {
        BillingServiceProvider telKomSel = BillingServiceProvider.get("telkomsel");
        // The shadow records the last text message sent, so the test can read its address and body
        // and fire its sent intent by hand.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        telKomSel.doPurchase(shop(), gold, listener, session, "ann@example.com");
        assertEquals("99697", sms.getLastSentTextMessageParams().getDestinationAddress());
        // The expected body joins the service code ST1 from gold's description field, the session
        // id and gold's id 7.
        assertEquals("REG ST1 " + session + " 7", sms.getLastSentTextMessageParams().getText());
        // Sending the sent intent with a failure code plays the network's report on the message,
        // which the provider turns into cancelled; below, RESULT_OK turns into success.
        sms.getLastSentTextMessageParams().getSentIntent().send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        assertEquals("cancelled", nextOutcome());
        telKomSel.doPurchase(shop(), gold, listener, session, "ann@example.com");
        sms.getLastSentTextMessageParams().getSentIntent().send(app, Activity.RESULT_OK, null);
        assertEquals("success", nextOutcome());
    }

    @Test
    public void deutscheTelekomChargesOnceTheSubscriberConsents() throws Exception {
        SdpAuthorizationStandIn sdp = SdpAuthorizationStandIn.start(18089, app.getString(StringIds.client_id));
        try {
            BillingServiceProvider greece = BillingServiceProvider.get("greece_dt");
            greece.doPurchase(shop(), gold, listener, session, "ann@example.com");
            // Each purchase reports three outcomes in order; reading them into one list makes the
            // order part of the check.
            assertEquals("[started, finished, cancelled]", Arrays.asList(nextOutcome(), nextOutcome(), nextOutcome()).toString());
            sdp.setPaid(true);
            lms.setPaymentsVerified(true);
            greece.doPurchase(shop(), gold, listener, session, "ann@example.com");
            assertEquals("[started, finished, success]", Arrays.asList(nextOutcome(), nextOutcome(), nextOutcome()).toString());
            assertTrue(notifications("OneTimeCharge").get(0).contains("auth_code=" + sdp.getCodes().get(0)));
        } finally {
            sdp.stop();
        }
    }

    @Test
    public void deutscheTelekomRomaniaSubscribesAndUnsubscribes() throws Exception {
        SdpAuthorizationStandIn sdp = SdpAuthorizationStandIn.start(18089, app.getString(StringIds.client_id));
        try {
            BillingServiceProvider romania = BillingServiceProvider.get("romania_dt");
            romania.doPurchase(shop(), gold, listener, session, "ann@example.com");
            assertEquals("[started, finished, cancelled]", Arrays.asList(nextOutcome(), nextOutcome(), nextOutcome()).toString());
            sdp.setPaid(true);
            lms.setPaymentsVerified(true);
            romania.doPurchase(shop(), gold, listener, session, "ann@example.com");
            assertEquals("[started, finished, success]", Arrays.asList(nextOutcome(), nextOutcome(), nextOutcome()).toString());
            // Exactly one Subscribe notification means the refused first attempt left no
            // subscription on the LMS stub.
            assertEquals(1, notifications("Subscribe").size());
            // Cancelling reports through the same listener and must leave exactly one Unsubscribe
            // notification.
            romania.cancelSubscription(listener, session);
            assertEquals("success", nextOutcome());
            assertEquals(1, notifications("Unsubscribe").size());
        } finally {
            sdp.stop();
        }
    }

    @Test
    public void turkcellPurchaseReachesTheLmsOncePaid() throws Exception {
        AssetStoreStandIn store = AssetStoreStandIn.start();
        try {
            System.setProperty("app.iap.base_url", store.getBaseUrl());
            // The asset is registered under the app's application id resource, with gold's product
            // name.
            store.addAsset(app.getString(StringIds.turkcell_application_id), "gold_plan", "Gold", "4,99 TL");
            BillingServiceProvider turkcell = BillingServiceProvider.get("turkcell");
            buyWithCaptcha(turkcell, store);
            assertEquals("cancelled", nextOutcome());
            store.setPaid(true);
            lms.setPaymentsVerified(true);
            buyWithCaptcha(turkcell, store);
            assertEquals("success", nextOutcome());
            // Only the paid attempt leaves a bought asset, so the list holds gold_plan once.
            assertEquals("[gold_plan]", store.getBought().toString());
            assertEquals(1, notifications("Payment").size());
        } finally {
            store.stop();
        }
    }

    @Test
    public void fortumoHandsThePlansServiceToTheCarrierScreen() throws Exception {
        // Plan id 3 named premium_monthly; the service id checked below follows from that name,
        // "premium_monthly" becoming "st-premium-monthly".
        PurchasePlan2 premium = new PurchasePlan2(3, "premium_monthly", "Premium", BigDecimal.ONE, "EUR", "", null, "", null, "enabled");
        Activity shop = shop();
        BillingServiceProvider.get("fortumo").doPurchase(shop, premium, listener, session, "ann@example.com");
        // The provider only starts its payment screen from the shop, so the test builds that
        // screen from the shop's next started intent and runs its setup.
        FortumoPaymentActivity payment = Robolectric.buildActivity(FortumoPaymentActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        Intent carrier = shadowOf(payment).getNextStartedActivity();
        assertEquals(MpActivity.class.getName(), carrier.getComponent().getClassName());
        assertEquals("st-premium-monthly", carrier.getStringExtra("com.fortumo.android.extra.SERVICE_ID"));
        assertEquals("premium_monthly", carrier.getStringExtra("com.fortumo.android.extra.PRODUCT_NAME"));
        // Having handed over to the carrier screen, the payment screen finishes itself.
        assertTrue(payment.isFinishing());
    }

    /** Starts the Turkcell purchase and types the captcha into its dialog, as a person would. */
    private void buyWithCaptcha(BillingServiceProvider turkcell, AssetStoreStandIn store) throws Exception {
        turkcell.doPurchase(shop(), gold, listener, session, "ann@example.com");
        EditText captcha = null;
        // The captcha dialog shows up only after the provider's own work has run, so each round
        // idles the main thread and sleeps 20 ms, for at most 100 rounds.
        for (int i = 0; i < 100 && captcha == null; i++) {
            step();
            Thread.sleep(20);
            captcha = ShadowAlertDialog.getLatestAlertDialog().findViewById(1008);
        }
        // The dialog is fetched again so that the click goes to the dialog that holds the captcha
        // field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        captcha.setText(store.getLastCaptcha());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    }
}
