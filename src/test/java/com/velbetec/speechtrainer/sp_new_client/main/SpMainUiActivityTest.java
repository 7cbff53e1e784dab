/*
 * Covers the guest path on the main screen. Tapping the register button should register a guest
 * with the LMS stub, keep a session in the speech engine and open language selection. The test
 * first waits for the next activity. It then reads the session from getRegion() and asks the stub
 * for progress with that session. Result code 0 confirms the LMS accepted it.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.StartApp;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.SpSelectLanguageUiActivity;

import lms.stub.LmsStub;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpMainUiActivityTest {

    private LmsStub lms;
    private Application app;

    @Before
    public void pointAtStandIn() throws Exception {
        lms = StartApp.standIn();
        StartApp.storeSettings("settings_lms_server_address_key", lms.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    private SpMainUiActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SpMainUiActivity.class, launcher).setup().get();
    }

    /**
     * Unlike the await helpers elsewhere, this one idles the looper before each check. It hands
     * back the intent it finds, since getNextStartedActivity consumes it. After 400 passes it
     * returns null, which assertNotNull then reports.
     */
    private Intent awaitStartedActivity() throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void startTapRegistersGuestStoresSessionAndOpensLanguageSelection() throws Exception {
        SpMainUiActivity activity = launch();

        activity.findViewById(ViewIds.register_btn).performClick();
        Intent next = awaitStartedActivity();

        assertNotNull(next);
        assertEquals(SpSelectLanguageUiActivity.class.getName(), next.getComponent().getClassName());
        // The session is read through getRegion(); an empty value would mean registration stored
        // nothing.
        String session = TrainerApplication.getSpeechEngine().getRegion();
        assertFalse(TextUtils.isEmpty(session));
        // A direct HTTP call to the stub's GetProgress endpoint shows the stub accepts the session
        // the app stored.
        try (InputStream in = new URL(lms.getBaseUrl() + "/services/velbetec_rest/GetProgress?session_id=" + session).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<ResultCode>0</ResultCode>"));
        }
    }
}
