package com.velbetec.speechtrainer.sp_new_client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.StartApp;
import com.velbetec.speechtrainer.sp_new_client.ui.SpSelectLanguageUiActivity;

import lms.stub.LmsStub;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpMainUiActivityTest {

    private LmsStub lms;
    private Application app;

    @Before
    public void pointAtStandIn() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        lms = LmsStub.start();
        lms.setLanguages("en", "es");
        lms.addPlan(1, "premium_monthly", "Premium", "4.99", "USD", "Every unit");
        StartApp.storeSettings("settings_lms_server_address_key", lms.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopStandIn() {
        lms.stop();
    }

    private SpMainUiActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SpMainUiActivity.class, launcher).setup().get();
    }

    private Intent awaitStartedActivity() throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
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

        activity.findViewById(com.velbetec.speechtrainer.sp_new_client.ViewIds.register_btn).performClick();
        Intent next = awaitStartedActivity();

        assertNotNull(next);
        assertEquals(SpSelectLanguageUiActivity.class.getName(), next.getComponent().getClassName());
        String session = TrainerApplication.getSpeechEngine().getRegion();
        assertFalse(TextUtils.isEmpty(session));
        try (InputStream in = new URL(lms.getBaseUrl() + "/services/velbetec_rest/GetProgress?session_id=" + session).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<ResultCode>0</ResultCode>"));
        }
    }

    @Test
    public void storedLoginWithoutNetworkShowsSignInFailed() {
        TrainerApplication.getDataStore().putString(SessionKey.ACCOUNT_TYPE, "GUEST");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();

        launch();

        TextView title = ShadowDialog.getLatestDialog().findViewById(app.getResources().getIdentifier("alertTitle", "id", app.getPackageName()));
        assertEquals(app.getString(R.string.sign_in_failed_title), title.getText().toString());
    }
}
