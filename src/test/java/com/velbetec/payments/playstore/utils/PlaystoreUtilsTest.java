package com.velbetec.payments.playstore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.logging.AppInfo;
import app.logging.DeviceIdSource;
import billing.plans.AuthenticationApi;
import billing.plans.CredentialsApi;
import billing.plans.LmsContext;
import billing.plans.PurchasePlan2;

import com.android.vending.billing.BuyScreenStandIn;
import com.android.vending.billing.InAppBillingStandIn;
import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.StringIds;
import com.velbetec.payments.playstore.PlayStorePurchaseActivity;
import com.velbetec.payments.playstore.model.SkuDetails;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lms.stub.LmsStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Play Store provider from its resource entry to the LMS notification, on the billing and LMS
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaystoreUtilsTest {

    /**
     * Holds strings for the plain callbacks but the PurchaseError or Exception itself for errors,
     * so tests can compare them with equals or instanceof.
     */
    private final LinkedBlockingQueue<Object> outcomes = new LinkedBlockingQueue<Object>();
    private Application app;
    /**
     * The shared preference key under which the provider keeps purchase data for a later retry to
     * send.
     */
    private static final String COOKIE = "com.velbetec.lms.services.PURCHASE_DATA";
    private LmsStub lms;
    /**
     * Read by the session source on every call rather than captured once, so changing it redirects
     * the LMS calls that follow.
     */
    private String lmsUrl;
    private InAppBillingStandIn billing;
    private String session;
    private BillingServiceProvider provider;
    private final PurchasePlan2 plan = new PurchasePlan2(7, "gold_plan", "Gold", new BigDecimal("4.99"), "USD",
            "All units", null, "1", null, "enabled");

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        lms = LmsStub.start();
        lmsUrl = lms.getBaseUrl();
        LmsContext.setSession(new DeviceIdSource() {
            @Override
            public boolean isDebugLogEnabled() {
                return false;
            }

            @Override
            public String getValue() {
                return lmsUrl;
            }
        });
        LmsContext.setSettings((AppInfo) Proxy.newProxyInstance(AppInfo.class.getClassLoader(),
                new Class<?>[] {AppInfo.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 15 : "SpeechTrainer/Android"));
        CredentialsApi.register("device-1", "device-1", "device-1");
        session = AuthenticationApi.loginWithRegId("device-1", "device-1", null).sessionId;

        billing = new InAppBillingStandIn(app);
        billing.addProduct("gold_plan", "Gold", "$4.99");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(InAppBillingStandIn.BIND_ACTION).setPackage(InAppBillingStandIn.STORE_PACKAGE),
                new ComponentName(InAppBillingStandIn.STORE_PACKAGE, "InAppBillingService"), billing);
        // The real plan id goes to the store, not the sandbox's test product.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(StringIds.sandbox_use_key), false).commit();
        // Initialized with no analytics object.
        BillingServiceProvider.initialize(app, null);
        provider = BillingServiceProvider.get("playstore");
    }

    @After
    public void tearDown() {
        lms.stop();
    }

    @Test
    public void unpaidPurchaseEndsCancelledAndNotifiesNothing() throws Exception {
        // Had the purchase reached the LMS, it would have been accepted.
        lms.setPaymentsVerified(true);
        Activity purchase = purchase(plan);
        assertEquals(PurchaseListener.PurchaseError.USER_CANCELED, nextOutcome(purchase));
        // An empty queue after that single outcome shows the purchase reported only once.
        assertTrue(outcomes.isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedByTheLms() throws Exception {
        billing.setPaid(true);
        lms.setPaymentsVerified(true);
        // A paid purchase is reported as success once the LMS stub has verified it.
        assertEquals("success", nextOutcome(purchase(plan)));
        // The store now holds the plan as owned.
        assertEquals(PurchaseListener.PurchaseError.ALREADY_PURCHASED, nextOutcome(purchase(plan)));
    }

    @Test
    public void paidPurchaseCountsOnlyOnceTheLmsConfirmsIt() throws Exception {
        billing.setPaid(true);
        // The LMS refuses the receipt: the purchase does not count.
        assertNotEquals("success", nextOutcome(purchase(plan)));
        // The LMS cannot be reached: the receipt is kept, and a retry delivers it later.
        String lmsUrl = this.lmsUrl;
        // The real URL is kept in a local so it can be restored; pointing the field elsewhere
        // makes the next purchase's LMS call fail.
        this.lmsUrl = "http://127.0.0.1:9";
        PurchasePlan2 silver = new PurchasePlan2(9, "silver_plan", "Silver", BigDecimal.ONE, "USD", "", null, "", null, "enabled");
        // The failed LMS call comes back through onError, so the outcome is the IOException
        // itself.
        assertTrue(nextOutcome(purchase(silver)) instanceof IOException);
        // Read after the failure, this is the purchase data the provider kept for retrying.
        String cookie = PreferenceManager.getDefaultSharedPreferences(app).getString(COOKIE, null);
        this.lmsUrl = lmsUrl;
        // With the URL restored, the retry reaches the stub but returns false while it still
        // refuses, and true once verification is on.
        assertFalse(provider.retryPurchase(session, cookie));
        lms.setPaymentsVerified(true);
        assertTrue(provider.retryPurchase(session, cookie));
    }

    @Test
    public void productDetailsComeFromTheStore() throws Exception {
        LinkedBlockingQueue<Map<String, SkuDetails>> received = new LinkedBlockingQueue<Map<String, SkuDetails>>();
        PurchasePlan2 unknown = new PurchasePlan2(8, "no_such_plan", "None", BigDecimal.ONE, "USD", "", null, "", null, "enabled");
        // The callback is the queue's add, so the details map lands on the queue from whichever
        // thread answers.
        provider.setProductsDetails(app, received::add, new PurchasePlan2[] {plan, unknown});
        Map<String, SkuDetails> details = null;
        // Each round idles the main thread and waits up to 50 ms for the map, for at most 100
        // rounds.
        for (int i = 0; i < 100 && details == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            details = received.poll(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, details.size());
        assertEquals("Gold", details.get("gold_plan").getTitle());
        assertEquals("$4.99", details.get("gold_plan").getPrice());
    }

    /** Buys the plan through the provider; the store's purchase screen answers as the stand-in says. */
    private Activity purchase(PurchasePlan2 plan) {
        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
        provider.doPurchase(shop, plan, new Outcomes(), session, "ann@example.com");
        // The provider starts its purchase activity from the shop, and building it with that
        // intent runs its setup as the system would.
        Intent started = shadowOf(shop).getNextStartedActivity();
        PlayStorePurchaseActivity purchase = Robolectric.buildActivity(PlayStorePurchaseActivity.class, started)
                .setup().get();
        // Idling lets the purchase activity start the store's buy screen, which appears among the
        // application's started activities.
        shadowOf(Looper.getMainLooper()).idle();
        Intent buy = shadowOf(app).getNextStartedActivity();
        if (buy != null) {
            Activity screen = Robolectric.buildActivity(BuyScreenStandIn.class, buy).setup().get();
            shadowOf(purchase).callOnActivityResult(1, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        return purchase;
    }

    /** The listener's one outcome of the purchase, once the purchase screen has closed. */
    private Object nextOutcome(Activity purchase) throws InterruptedException {
        Object outcome = null;
        // The loop goes on until an outcome has arrived and the activity is finishing, at most 200
        // rounds.
        for (int i = 0; i < 200 && (outcome == null || !purchase.isFinishing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (outcome == null) {
                outcome = outcomes.poll(50, TimeUnit.MILLISECONDS);
            } else {
                // Once an outcome is in, the loop only sleeps instead of polling, so any second
                // outcome stays on the queue for the caller to see.
                Thread.sleep(20);
            }
        }
        // A purchase that reported but never finished fails here.
        assertTrue(purchase.isFinishing());
        return outcome;
    }

    private class Outcomes implements PurchaseListener {
        public void onPurchaseStarted() { outcomes.add("started"); }
        public void onPurchaseError(PurchaseError error) { outcomes.add(error); }
        public void onError(Exception exception) { outcomes.add(exception); }
        public void onSuccess() { outcomes.add("success"); }
        public void onFinished() { outcomes.add("finished"); }
        public void onCancelled() { outcomes.add("cancelled"); }
        /**
         * The message is dropped and only the exception is kept.
         */
        public void onErrorWithMessage(Exception exception, String message) { outcomes.add(exception); }
    }
}
