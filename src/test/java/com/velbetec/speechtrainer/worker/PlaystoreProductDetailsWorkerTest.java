/*
 * Runs PlaystoreProductDetailsWorker against an InAppBillingStandIn bound in place of the store's
 * billing service. It then checks what ends up in
 * TrainerApplication.getStorage().getBillingServices(). The worker is asked for gold_plan and
 * silver_plan, but billing knows only gold_plan and its monthly variant. The expected map
 * therefore holds those two entries and no silver_plan. An LmsStub server is started and its
 * address stored first, and it is stopped in finally.
 */
package com.velbetec.speechtrainer.worker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.vending.billing.InAppBillingStandIn;
import com.velbetec.payments.playstore.model.SkuDetails;
import com.velbetec.speechtrainer.StringResourceIds;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import lms.stub.LmsStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher's Play Store details query, in the app, on the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaystoreProductDetailsWorkerTest {

    @Test
    public void storeDetailsOfThePlansAndTheirMonthlyVariantsReachTheBrandingProvider() throws Exception {
        LmsStub lms = LmsStub.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(app.getString(R.string.settings_lms_server_address_key), lms.getBaseUrl()).commit();
            // The monthly variant's id is gold_plan followed by the plan_monthly_price_suffix
            // string; the worker is expected to fetch it even though only gold_plan is requested.
            String monthly = "gold_plan" + app.getString(StringResourceIds.plan_monthly_price_suffix);
            InAppBillingStandIn billing = new InAppBillingStandIn(app);
            billing.addProduct("gold_plan", "Gold", "$4.99");
            billing.addProduct(monthly, "Gold monthly", "$0.99");
            // Routes a bindService call with the billing bind action and store package to the
            // billing object, so the worker talks to it.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(InAppBillingStandIn.BIND_ACTION).setPackage(InAppBillingStandIn.STORE_PACKAGE),
                    new ComponentName(InAppBillingStandIn.STORE_PACKAGE, "InAppBillingService"), billing);

            new PlaystoreProductDetailsWorker(app, new ArrayList<String>(Arrays.asList("gold_plan", "silver_plan"))).start();
            Map<String, SkuDetails> details = null;
            // Polls up to 200 rounds of main-looper idle plus 20 ms sleep; if gold_plan never
            // appears, details is null or lacks it, and the next line fails.
            for (int i = 0; i < 200 && (details == null || !details.containsKey("gold_plan")); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                details = TrainerApplication.getStorage().getBillingServices();
            }
            assertEquals("Gold", details.get("gold_plan").getTitle());
            assertEquals("$0.99", details.get(monthly).getPrice());
            assertEquals(2, details.size());
        } finally {
            lms.stop();
        }
    }
}
