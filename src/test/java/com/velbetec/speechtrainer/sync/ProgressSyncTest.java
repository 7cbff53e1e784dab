/*
 * Tests that a guest's quiz result survives a round trip through an LmsStub server. Setup serves
 * one category (7) holding one unit (71), points the settings at it and taps register on the
 * launcher screen. The test stores a ListeningSummary and reports progress, then checks the
 * server's XML. It then wipes the app's components, syncs back and compares. settle() is the
 * shared wait that lets AsyncTask work and main-looper posts finish between steps.
 */
package com.velbetec.speechtrainer.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Looper;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session.ListeningSummary;
import com.velbetec.speechtrainer.session.SessionStore;
import com.velbetec.speechtrainer.sp_new_client.SpTrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.StartApp;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.main.SpMainUiActivity;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;

import lms.stub.LmsStub;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A guest's progress with the LMS stand-in: a quiz result goes up and comes back down once the
 * device has lost it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProgressSyncTest {

    private static LmsStub lms;

    private Application app;

    /** A guest taps Start on the splash, with one category of one unit on the LMS. */
    @Before
    public void startAsGuest() throws Exception {
        lms = LmsStub.start();
        lms.setLanguages("en", "es");
        lms.addCategory(7, "Travel", 1);
        lms.addUnit(7, 71, "At the airport", "SpeakV3", new byte[] { 0 });
        StartApp.storeSettings("settings_lms_server_address_key", lms.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SpMainUiActivity.class, launcher).setup().get().findViewById(ViewIds.register_btn).performClick();
        // Waits up to 400 rounds of 50 ms looper time plus 50 ms real sleep for the register click
        // to start the next screen; if none starts, the loop just ends.
        for (int i = 0; i < 400 && shadowOf(app).getNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // At least four rounds always run, so work queued just after a call is not missed. Rounds
        // then continue while any AsyncTask thread is busy or the main looper has pending work,
        // capped at 200.
        for (int i = 0; i < 200 && (i < 4 || pool.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void quizResultRoundTripsThroughTheLms() throws Exception {
        Unit unit = UnitProvider.getInstance().getUnit(71);
        SessionStore store = TrainerApplication.getNetworkClient();
        // The 4 and 3 here are what the server is expected to report as total="4" and correct="3",
        // and 3 is read back later as answers.
        store.setSession(unit, new ListeningSummary(71, 4, 3, System.currentTimeMillis()));

        TrainerApplication.getStatsTracker().reportProgress(app);
        settle();
        // The value getRegion returns is passed as session_id when asking the server for the
        // guest's progress.
        String session = TrainerApplication.getSpeechEngine().getRegion();
        try (InputStream in = new URL(lms.getBaseUrl() + "/services/velbetec_rest/GetProgress?session_id=" + session).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<Quiz correct=\"3\" total=\"4\"/>"));
        }

        SpTrainerApplication.resetComponents();
        // The reset must drop the locally stored session, so a result found later can only have
        // come from the server.
        assertNull(store.findSession(unit));
        boolean[] synced = new boolean[1];
        TrainerApplication.getStatsTracker().clearLastSyncTime(app);
        TrainerApplication.getStatsTracker().syncProgress(app);
        // synced[0] stays false unless the listener reports true while settle() runs.
        TrainerApplication.getStatsTracker().addListener(result -> synced[0] = result);
        settle();
        assertTrue(synced[0]);
        ListeningSummary back = store.findSession(unit);
        assertNotNull(back);
        assertEquals(3, back.answers);
        // The keep-alive binding each task held is let go (the downloader's own binding stays).
        for (ServiceConnection held : shadowOf(app).getBoundServiceConnections()) {
            // Compares by simple class name, so any bound connection of a class named
            // BoundServiceConnection fails the test.
            assertFalse(held.getClass().getSimpleName().equals("BoundServiceConnection"));
        }
    }
}
