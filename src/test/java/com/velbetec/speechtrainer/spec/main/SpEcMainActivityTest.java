/*
 * Checks the second brand's splash with its LMS address pointed at the server StartApp.standIn()
 * returns. Left to run, the splash must start the dashboard and finish itself. The speech engine's
 * getRegion value must be non-empty, and the progress text from the brand's own layout must be
 * showing.
 */
package com.velbetec.speechtrainer.spec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.StartApp;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.SpDashboardMaterialUiActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** The second brand's splash: its own layout, a guest registered with the LMS, then the Main flow. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpEcMainActivityTest {

    @Test
    public void splashRegistersAGuestAndOpensTheMainFlow() throws Exception {
        StartApp.storeSettings("settings_lms_server_address_key", StartApp.standIn().getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        SpEcMainActivity splash = Robolectric.buildActivity(SpEcMainActivity.class).setup().get();

        Intent next = null;
        // Each round advances the main looper 50 ms and also sleeps 50 ms in real time, so work on
        // other threads can progress too; 400 rounds allow about 20 seconds before the assertion
        // on next fails.
        for (int i = 0; i < 400 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(SpDashboardMaterialUiActivity.class.getName(), next.getComponent().getClassName());
        // The splash is expected to finish itself once it hands over to the dashboard.
        assertTrue(splash.isFinishing());
        assertFalse(TextUtils.isEmpty(TrainerApplication.getSpeechEngine().getRegion()));
        // The brand's layout carries the rotating progress texts.
        assertFalse(TextUtils.isEmpty(((TextView) splash.findViewById(ViewIds.progress_text)).getText()));
    }
}
