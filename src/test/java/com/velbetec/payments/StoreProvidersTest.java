package com.velbetec.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.TypedArray;
import android.webkit.WebView;

import com.amazon.inapp.purchasing.AppstoreStandIn;
import com.android.vending.billing.MarketBillingStandIn;
import com.android.vending.billing.MarketBuyPageStandIn;
import com.paypal.android.MEP.CheckoutStandIn;
import com.samsungapps.plasma.PlasmaStandIn;
import com.velbetec.payments.bluevia.BlueViaPurchaseActivity;
import com.velbetec.payments.market.BillingService;
import com.velbetec.payments.market.MarketBuyingActivity;

import lib.vendor.sdk.core.payment.client.BlueViaStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The providers on an outside store's SDK, from their resource entry to the LMS notification, each
 * on its store's stand-in: unpaid until the test has the buyer pay.
 */
public class StoreProvidersTest extends PaymentsTestBase {

    /**
     * Counts service starts so that each startCommand gets a new start id: 1, then 2, and so on.
     */
    private int serviceStarts;

    @Test
    public void everyMappedBillerIdGivesItsProvider() throws Exception {
        // Each entry is a text array whose first item is a biller id and whose second is the
        // provider class name that get must return.
        TypedArray billers = app.getResources().obtainTypedArray(BillingServiceIds.billing_service_mapping);
        for (int i = 0; i < billers.length(); i++) {
            CharSequence[] idAndClass = billers.getTextArray(i);
            assertEquals(idAndClass[1].toString(), BillingServiceProvider.get(idAndClass[0].toString()).getClass().getName());
        }
        // Recycled only after the loop, since every getTextArray call reads from the typed array.
        billers.recycle();
    }

    @Test
    public void dummyProviderOnlySaysBuyingComesLater() throws Exception {
        BillingServiceProvider dummy = BillingServiceProvider.get("dummy");
        assertTrue(dummy.isDummy());
        // The dummy provider shows a dialog instead of buying, and its message must be the
        // "available soon" string resource.
        dummy.showBuyMessage(shop());
        assertEquals(app.getString(StringIds.buy_available_soon_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void amazonPurchaseReachesTheLmsOncePaid() throws Exception {
        AppstoreStandIn.addProduct("gold_plan", "ENTITLED");
        BillingServiceProvider amazon = BillingServiceProvider.get("amazon");
        amazon.doPurchase(shop(), gold, listener, session, "ann@example.com");
        assertEquals("cancelled", nextOutcome());
        AppstoreStandIn.setPaid(true);
        lms.setPaymentsVerified(true);
        amazon.doPurchase(shop(), gold, listener, session, "ann@example.com");
        assertEquals("success", nextOutcome());
        // Exactly one notification means the cancelled first attempt did not notify the LMS stub.
        assertEquals(1, notifications("AmazonAppstoreInAppPurchaseDone").size());
        assertTrue(notifications("AmazonAppstoreInAppPurchaseDone").get(0)
                .contains("purchase_token=" + AppstoreStandIn.getPurchaseToken("gold_plan")));
    }

    @Test
    public void samsungPurchaseReachesTheLmsOncePaid() throws Exception {
        // The item is registered under the app's item group id resource.
        PlasmaStandIn.addItem(app.getString(StringIds.samsung_item_group_id), "gold_plan", "Gold");
        BillingServiceProvider samsung = BillingServiceProvider.get("samsung");
        samsung.doPurchase(shop(), gold, listener, session, "ann@example.com");
        assertEquals("cancelled", nextOutcome());
        PlasmaStandIn.setPaid(true);
        lms.setPaymentsVerified(true);
        samsung.doPurchase(shop(), gold, listener, session, "ann@example.com");
        assertEquals("success", nextOutcome());
        assertTrue(notifications("SamsungInAppPurchaseDone").get(0)
                .contains("payment_id=" + PlasmaStandIn.getPaymentIds().get(0)));
    }

    @Test
    public void payPalPaymentIsVerifiedWithTheLms() throws Exception {
        BillingServiceProvider payPal = BillingServiceProvider.get("paypal");
        checkout(payPal);
        assertEquals("cancelled", nextOutcome());
        CheckoutStandIn.setPaid(true);
        lms.setPaymentsVerified(true);
        checkout(payPal);
        assertEquals("success", nextOutcome());
        String payKey = CheckoutStandIn.getPayments().keySet().iterator().next();
        assertTrue(notifications("VerifyPayPalPayment").get(0).contains("payKey=" + payKey));
    }

    @Test
    public void blueViaPaymentReachesTheLmsOncePaid() throws Exception {
        BillingServiceProvider blueVia = BillingServiceProvider.get("bluevia");
        WebView page = checkoutPage(blueVia);
        assertTrue(page.getUrl().endsWith("/cancel"));
        assertEquals("[]", outcomesSoFar().toString());
        BlueViaStandIn.setPaid(true);
        lms.setPaymentsVerified(true);
        checkoutPage(blueVia);
        assertEquals("success", nextOutcome());
        assertEquals(1, notifications("BlueViaInAppPurchaseDone").size());
    }

    @Test
    public void marketPurchaseReachesTheLmsOncePaid() throws Exception {
        MarketBillingStandIn market = new MarketBillingStandIn(app);
        market.addProduct("gold_plan", "Gold");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(MarketBillingStandIn.BIND_ACTION).setPackage(MarketBillingStandIn.STORE_PACKAGE),
                new ComponentName(MarketBillingStandIn.STORE_PACKAGE, "MarketBillingService"), market);
        BillingServiceProvider marketProvider = BillingServiceProvider.get("market");
        buyOnMarket(marketProvider);
        // Unpaid, no callback fires within a second and no notification reaches the LMS stub.
        assertEquals("[]", outcomesSoFar().toString());
        assertTrue(notifications("AndroidMarketInAppPurchaseDone").isEmpty());
        market.setPaid(true);
        lms.setPaymentsVerified(true);
        buyOnMarket(marketProvider);
        assertEquals("success", nextOutcome());
        assertEquals(1, notifications("AndroidMarketInAppPurchaseDone").size());
    }

    /** Starts the PayPal purchase and lets its checkout screen (the stand-in) answer. */
    private void checkout(BillingServiceProvider payPal) throws InterruptedException {
        Activity shop = shop();
        payPal.doPurchase(shop, gold, listener, session, "ann@example.com");
        Intent screen = null;
        // The checkout screen starts only after the provider's own work, so each round runs step,
        // sleeps 20 ms and checks the shop, for at most 100 rounds.
        for (int i = 0; i < 100 && screen == null; i++) {
            step();
            Thread.sleep(20);
            screen = shadowOf(shop).getNextStartedActivity();
        }
        Robolectric.buildActivity(CheckoutStandIn.class, screen).setup();
    }

    /** Starts the BlueVia purchase; the buyer goes through the checkout's pages as the stand-in says. */
    private WebView checkoutPage(BillingServiceProvider blueVia) throws InterruptedException {
        Activity shop = shop();
        blueVia.doPurchase(shop, gold, listener, session, "ann@example.com");
        BlueViaPurchaseActivity purchase = Robolectric.buildActivity(BlueViaPurchaseActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        WebView page = purchase.findViewById(ViewIds.web_view);
        ShadowWebView browser = shadowOf(page);
        // Waits for the purchase screen's first page load, at most 100 rounds of 20 ms.
        for (int i = 0; i < 100 && browser.getLastLoadedUrl() == null; i++) {
            step();
            Thread.sleep(20);
        }
        // Running the page-load callbacks lets the activity's web client react to the loaded page
        // before the buyer moves on.
        browser.performSuccessfulPageLoadClientCallbacks();
        page.loadUrl(BlueViaStandIn.browse(browser.getLastLoadedUrl()));
        return page;
    }

    /** Starts the Market purchase and plays the buy page. */
    private void buyOnMarket(BillingServiceProvider market) throws InterruptedException {
        Activity shop = shop();
        market.doPurchase(shop, gold, listener, session, "ann@example.com");
        // The buying activity is started from the shop and built here; the buy page it leads to is
        // then looked for among the application's started activities, not the shop's.
        Robolectric.buildActivity(MarketBuyingActivity.class, shadowOf(shop).getNextStartedActivity()).setup();
        Intent page = null;
        for (int i = 0; i < 100 && page == null; i++) {
            step();
            page = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(MarketBuyPageStandIn.class.getName(), page.getComponent().getClassName());
        Robolectric.buildActivity(MarketBuyPageStandIn.class, page).setup();
    }

    /** Besides the main thread's work, the Market's broadcasts start BillingService commands: run them. */
    @Override
    protected void step() {
        super.step();
        // Each service start queued since the last round is run on a new service built for its
        // intent, and the main thread is idled after each so the work that command posted runs
        // before the next.
        for (Intent command; (command = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(BillingService.class, command).create().startCommand(0, ++serviceStarts);
            super.step();
        }
    }
}
