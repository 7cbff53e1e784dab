/*
 * Shared fixture for the provider tests. Before each test it starts a fresh LMS stub, points
 * LmsContext at it, registers and logs in a device to get the session id, and initializes the
 * providers with an analytics proxy that does nothing. Purchases report to one listener that turns
 * every callback into a string on a blocking queue. nextOutcome and outcomesSoFar read that queue
 * while calling step over and over, so main-thread work and the providers' background threads both
 * get to run. Subclasses override step to add their own system work, and both readers pick it up.
 */
package com.velbetec.payments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import app.analytics.AnalyticsApi;
import app.logging.AppInfo;
import app.logging.DeviceIdSource;
import billing.plans.AuthenticationApi;
import billing.plans.CredentialsApi;
import billing.plans.LmsContext;
import billing.plans.PurchasePlan2;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lms.stub.LmsStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The billing providers as the app registers them, a session on the LMS stand-in, and a listener
 * that records how each purchase ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class PaymentsTestBase {

    /**
     * Filled from any thread by the listener and read by the test; an outcome not yet read stays
     * for the next call, so three calls read started, finished and the result in that order.
     */
    protected final LinkedBlockingQueue<String> outcomes = new LinkedBlockingQueue<String>();
    protected final PurchaseListener listener = new Outcomes();
    /**
     * Plan id 7; its description field carries the service code ST1 that the operator providers
     * send.
     */
    protected final PurchasePlan2 gold = new PurchasePlan2(7, "gold_plan", "Gold", new BigDecimal("4.99"), "USD",
            "<service_code>ST1</service_code>", null, "1", null, "enabled");
    protected Application app;
    protected LmsStub lms;
    protected String session;

    @Before
    public void startLms() throws Exception {
        app = RuntimeEnvironment.getApplication();
        lms = LmsStub.start();
        final String lmsUrl = lms.getBaseUrl();
        // The session source answers with the stub's base URL, held fixed for the test because the
        // stub starts anew each time.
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
        // Every method returning int answers 15, and every other method the same fixed string.
        LmsContext.setSettings((AppInfo) Proxy.newProxyInstance(AppInfo.class.getClassLoader(),
                new Class<?>[] {AppInfo.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 15 : "SpeechTrainer/Android"));
        CredentialsApi.register("device-1", "device-1", "device-1");
        session = AuthenticationApi.loginWithRegId("device-1", "device-1", null).sessionId;
        // Every analytics call returns null, so nothing is recorded.
        BillingServiceProvider.initialize(app, (AnalyticsApi) Proxy.newProxyInstance(
                AnalyticsApi.class.getClassLoader(), new Class<?>[] {AnalyticsApi.class}, (proxy, method, args) -> null));
    }

    @After
    public void stopLms() {
        // Stopping the stub after every test keeps one test's notifications out of the next.
        lms.stop();
    }

    protected Activity shop() {
        // Each call gives a fresh activity through its full setup, so getNextStartedActivity on it
        // sees only the screens of this purchase.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The purchase's next outcome, while the main thread and the providers' threads run (10 s at most). */
    protected String nextOutcome() throws InterruptedException {
        String outcome = null;
        for (int i = 0; i < 200 && outcome == null; i++) {
            step();
            // Polling with a timeout both waits for background threads and bounds each round; the
            // first outcome ends the loop, and null is returned if none arrives.
            outcome = outcomes.poll(50, TimeUnit.MILLISECONDS);
        }
        return outcome;
    }

    /** The outcomes so far, once the main thread and the providers' threads have had a second. */
    protected List<String> outcomesSoFar() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            step();
            Thread.sleep(50);
        }
        List<String> all = new ArrayList<String>();
        // Draining empties the queue, so an empty list shows that no callback fired during that
        // second.
        outcomes.drainTo(all);
        return all;
    }

    /** One round of what the system does between a test's steps; the main thread's work by default. */
    protected void step() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The LMS stand-in's purchase notifications of the service. */
    protected List<String> notifications(String service) {
        List<String> found = new ArrayList<String>();
        for (String notification : lms.getPaymentNotifications()) {
            // The trailing space makes the whole service name match, so "Subscribe" does not pick
            // up a notification whose name only begins with it.
            if (notification.startsWith(service + " ")) {
                found.add(notification);
            }
        }
        return found;
    }

    private class Outcomes implements PurchaseListener {
        public void onPurchaseStarted() { outcomes.add("started"); }
        /**
         * All the error callbacks share the prefix "error ", which tests check with startsWith;
         * onErrorWithMessage drops its message.
         */
        public void onPurchaseError(PurchaseError error) { outcomes.add("error " + error); }
        public void onError(Exception exception) { outcomes.add("error " + exception); }
        public void onSuccess() { outcomes.add("success"); }
        public void onFinished() { outcomes.add("finished"); }
        public void onCancelled() { outcomes.add("cancelled"); }
        public void onErrorWithMessage(Exception exception, String message) { outcomes.add("error " + exception); }
    }
}
