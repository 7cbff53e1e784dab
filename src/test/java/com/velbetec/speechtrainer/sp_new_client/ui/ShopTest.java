/*
 * Drives the shop through the app's own launch path: a guest registers on the splash screen, the
 * Main flow opens the dashboard, and its shop button opens the shop. Each test binds an
 * InAppBillingStandIn as the billing service, so what the purchase screen answers depends on
 * setPaid. The tests then check LmsStub's payment notifications and the app's default preferences
 * to see whether a receipt was delivered, kept or dropped. The LMS address must be stored before
 * the lazily loaded application is first touched.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.logging.DeviceIdSource;
import billing.plans.LmsContext;

import com.android.vending.billing.BuyScreenStandIn;
import com.android.vending.billing.InAppBillingStandIn;
import com.squareup.picasso.PicassoProvider;
import com.velbetec.payments.playstore.PlayStorePurchaseActivity;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.sp_new_client.StartApp;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.main.SpMainUiActivity;

import flow.engine.ads.FlowEngine;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import lms.stub.LmsStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shop reached from the dashboard, buying on the Play Store stand-in, with the LMS stand-in
 * taking the purchase notification.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShopTest {

    /**
     * Preference key under which the app keeps a purchase receipt that has not yet reached the
     * LMS; it is present only while delivery is pending.
     */
    private static final String COOKIE = "com.velbetec.lms.services.PURCHASE_DATA";
    /**
     * Static, so it keeps its value across this class's test instances while the class stays
     * loaded; it stops the gold plan from being added to the LMS object a second time.
     */
    private static boolean goldOffered;
    private LmsStub lms;
    private Application app;
    private InAppBillingStandIn billing;

    @Before
    public void startAsGuest() throws Exception {
        lms = StartApp.standIn();
        if (!goldOffered) {
            // With this plan the shop's list is expected to hold two rows: Premium first, then
            // Gold.
            lms.addPlan(2, "gold_plan", "Gold", "4.99", "USD", "All units", "1");
            goldOffered = true;
        }
        StartApp.storeSettings("settings_lms_server_address_key", lms.getBaseUrl());
        // Because of LazyApplication, this call is where the application gets created, so the LMS
        // address stored just above must already be in place.
        app = RuntimeEnvironment.getApplication();
        // Picasso's context provider, which a phone creates from the manifest as the app starts.
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        // Billing is given a product whose id matches the LMS plan's id, so the shop row and the
        // billing product refer to the same plan.
        billing = new InAppBillingStandIn(app);
        billing.addProduct("gold_plan", "Gold", "$4.99");
        // Any bindService call whose intent carries BIND_ACTION and STORE_PACKAGE connects to this
        // billing object, so the purchase activity talks to it instead of a real store.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(InAppBillingStandIn.BIND_ACTION).setPackage(InAppBillingStandIn.STORE_PACKAGE),
                new ComponentName(InAppBillingStandIn.STORE_PACKAGE, "InAppBillingService"), billing);
    }

    @Test
    public void shopListsThePlansAndAnUnpaidPurchaseEndsCancelled() throws Exception {
        // Before openShop returns, it waits until both plan rows have been laid out, so
        // getChildAt(0) and getChildAt(1) below are not null.
        SpShopMaterialUiActivity shop = openShop();
        ListView list = shop.findViewById(ViewIds.products_list);
        assertEquals("Premium", text(list.getChildAt(0), ViewIds.plan_name));
        assertEquals("Gold", text(list.getChildAt(1), ViewIds.plan_name));
        assertEquals("$4.99", text(list.getChildAt(1), ViewIds.plan_price));

        // The count is taken before the purchase, so notifications left over from earlier tests do
        // not affect the final comparison.
        int notified = lms.getPaymentNotifications().size();
        buy(shop, list.getChildAt(1));

        // The buyer backed out of the store's screen: the shop stays, and nothing was bought.
        assertFalse(shop.isFinishing());
        // Each check covers a separate effect of a completed purchase: a flag requesting
        // re-authentication, a purchased plan id, a kept receipt and an LMS notification. None of
        // them may appear.
        assertFalse(TrainerApplication.getDataStore().getBooleanOrDefault(SessionKey.REAUTHENTICATE, false));
        assertTrue(TrainerApplication.getSpeechEngine().getPurchasedPlanIds().isEmpty());
        assertNull(preferences().getString(COOKIE, null));
        assertEquals(notified, lms.getPaymentNotifications().size());
    }

    @Test
    public void paidPurchaseTheLmsMissedIsDeliveredByRetry() throws Exception {
        SpShopMaterialUiActivity shop = openShop();
        ListView list = shop.findViewById(ViewIds.products_list);
        // Billing now reports the purchase as paid, and the LMS accepts the payment as verified,
        // so the only thing that fails is reaching the LMS.
        billing.setPaid(true);
        lms.setPaymentsVerified(true);
        // The real session source is saved here so that it can be put back after the purchase.
        DeviceIdSource settings = LmsContext.getSession();
        // The LMS cannot be reached while the store's receipt is delivered.
        LmsContext.setSession(new DeviceIdSource() {
            public boolean isDebugLogEnabled() {
                return false;
            }

            public String getValue() {
                return "http://127.0.0.1:9";
            }
        });
        // The finally block restores the session even if buy throws, so the retry below and any
        // later tests use the real LMS address.
        try {
            buy(shop, list.getChildAt(1));
        } finally {
            LmsContext.setSession(settings);
        }
        // The error dialog is shown asynchronously, so the test waits until it is showing before
        // reading its title.
        Dialog error = ShadowDialog.getLatestDialog();
        await(error::isShowing);
        assertEquals(app.getString(StringResources.error_lms_purchase), text(error.getWindow().getDecorView(), ViewIds.alertTitle));
        // A non-null value under COOKIE shows that the paid receipt was kept for a later retry.
        assertNotNull(preferences().getString(COOKIE, null));

        // Retry, the first button of the error dialog, hands the kept receipt to the LMS.
        error.findViewById(ViewIds.button1).performClick();

        // After the retry succeeds, the kept receipt is removed, and the newest notification the
        // LMS received is the purchase. This get throws if no notification arrived at all.
        assertNull(preferences().getString(COOKIE, null));
        List<String> notified = lms.getPaymentNotifications();
        assertTrue(notified.get(notified.size() - 1).startsWith("AndroidMarketInAppPurchaseDone"));
        // Payment verification is switched back off, so later tests in this class start
        // unverified.
        lms.setPaymentsVerified(false);
    }

    /** Start, the guest's dashboard, then its shop button. */
    private SpShopMaterialUiActivity openShop() throws Exception {
        // Builds the splash screen from the package's launcher intent, the same intent a phone
        // uses to start the app.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SpMainUiActivity splash = Robolectric.buildActivity(SpMainUiActivity.class, launcher).setup().get();
        splash.findViewById(ViewIds.register_btn).performClick();
        // This wait removes the activity that registration starts from the queue, so the next
        // intent read from the queue belongs to the Main flow.
        await(() -> shadowOf(app).getNextStartedActivity() != null);
        // The Main flow is started from the splash activity, and the dashboard is then built from
        // the intent that call queued.
        FlowEngine.getInstance().initiateFlow("Main").start(splash);
        SpDashboardMaterialUiActivity dashboard = Robolectric.buildActivity(SpDashboardMaterialUiActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // The shop button is located by its click listener type rather than by a view id.
        View shopButton = find(dashboard.getWindow().getDecorView());
        assertNotNull(shopButton);
        shopButton.performClick();
        Intent toShop = shadowOf(dashboard).getNextStartedActivity();
        SpShopMaterialUiActivity shop = Robolectric.buildActivity(SpShopMaterialUiActivity.class, toShop).setup().get();
        ListView list = shop.findViewById(ViewIds.products_list);
        // The plans load asynchronously, so the shop is returned only after both rows exist. If
        // they never appear, await's assertion fails.
        await(() -> list.getChildCount() == 2);
        return shop;
    }

    /** Taps the plan's row; the store's purchase screen answers as the billing stand-in says. */
    private void buy(Activity shop, View row) throws Exception {
        // Tapping the row makes the shop start the purchase activity.
        row.performClick();
        PlayStorePurchaseActivity purchase = Robolectric.buildActivity(PlayStorePurchaseActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        // Idling lets the purchase activity bind to billing and queue the intent for the buy
        // screen. Without it, getNextStartedActivity could return null.
        shadowOf(Looper.getMainLooper()).idle();
        Intent buy = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(BuyScreenStandIn.class, buy).setup().get();
        // The buy screen's result is handed back by hand, because nothing passes activity results
        // between controllers here. With billing unpaid, this result is the back-out case.
        shadowOf(purchase).callOnActivityResult(1, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        await(purchase::isFinishing);
    }

    private static View find(View view) {
        // Searches depth first and returns the first view, the root included, whose click listener
        // is a DashboardShopClickListener. It returns null if there is none.
        if (shadowOf(view).getOnClickListener() instanceof DashboardShopClickListener) {
            return view;
        }
        // The instanceof check in the loop condition stops the search at views that have no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        // Throws if the id is missing from row or if the view with that id is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Runs the main thread until the condition holds (40 s at most). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked once before any idling, so a condition that already holds costs
        // no time.
        boolean met = condition.getAsBoolean();
        // Runs at most 400 rounds. Each round advances the main looper's clock by 50 ms and also
        // sleeps 50 ms of real time, which gives background threads time to post their results.
        for (int i = 0; i < 400 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            met = condition.getAsBoolean();
        }
        // The test fails here if the condition never held.
        assertTrue(met);
    }
}
