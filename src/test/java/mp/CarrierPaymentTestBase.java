package mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import billing.plans.PurchasePlan2;

import carrier.stub.CarrierBillingStandIn;

import com.velbetec.payments.fortumo.FortumoBillingServiceProvider;
import com.velbetec.payments.fortumo.FortumoPaymentActivity;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The carrier payment screen opened from the Fortumo provider, on the carrier billing stand-in
 * (operator 240/01). A paid product stays in the library's database for the rest of a test class
 * and is not offered again, so a test that pays has a class of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class CarrierPaymentTestBase {
    protected Application app;
    protected CarrierBillingStandIn standIn;
    protected MpService service;
    protected MpActivity screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIn = CarrierBillingStandIn.start();
        // The library reads its server URL from its own prefs file, which is written before any
        // payment starts.
        app.getSharedPreferences("com.fortumo.android.PREFS", 0).edit()
            .putString(mobilepay.lib.Config.SERVER_URL_KEY, standIn.getBaseUrl()).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        // 24001 is MCC 240 with MNC 01, which matches the "240" and "1" given to addService.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("24001");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Buys the premium plan through the Fortumo provider (the stand-in sells it at 1.99 EUR by an
     * SMS "SPEAK code" to 1234) and waits for the payment screen's offer.
     */
    protected Dialog openOffer(long timeoutSeconds) {
        // Registered for every call, with the caller's timeout, before the purchase starts.
        standIn.addService("st-premium-monthly", "st-premium-monthly-secret", "240", "1", "1.99", "EUR", "1234", "SPEAK", timeoutSeconds);
        FortumoBillingServiceProvider provider = FortumoBillingServiceProvider.getInstance();
        provider.setExternalPermissions(new String[] {null});
        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
        provider.doPurchase(shop, new PurchasePlan2(1, "premium_monthly", "Premium", new BigDecimal("1.99"), "EUR",
            null, null, null, null, "enabled"), null, "session", "user");
        // The provider starts FortumoPaymentActivity, and that activity starts the payment
        // screen's intent, which is read next.
        Activity entry = Robolectric.buildActivity(FortumoPaymentActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        Intent pay = shadowOf(entry).getNextStartedActivity();
        // Robolectric neither creates nor binds services by itself, so this instance's binder is
        // what MpActivity gets when it binds MpService.
        service = Robolectric.setupService(MpService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MpService.class),
            new ComponentName(app, MpService.class), service.onBind(null));
        screen = Robolectric.buildActivity(MpActivity.class, pay).setup().get();
        // The dialog counts only once view 8, the price text, exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(8) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The SMS the phone sent to the short code. */
    protected ShadowSmsManager.TextSmsParams waitForSms() {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals("1234", sms.getLastSentTextMessageParams().getDestinationAddress());
        return sms.getLastSentTextMessageParams();
    }

    /**
     * Runs the main thread, and hands the payment service what the screen starts it with, until
     * the condition holds (15 s at most).
     */
    protected void waitFor(BooleanSupplier condition) {
        // 300 rounds of 50 ms gives the 15 s cap. Services that the screen started are fed to
        // onStartCommand by hand, because Robolectric does not run them.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) service.onStartCommand(started, 0, 1);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // Fails once the cap is reached without the condition holding.
        assertTrue(condition.getAsBoolean());
    }
}
