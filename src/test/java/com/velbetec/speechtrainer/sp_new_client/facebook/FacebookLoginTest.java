/*
 * Tests Facebook sign-in started from the login screen against a local LMS stub. Each test points
 * the app at the stub and clears the Facebook access token. It then taps the Facebook button and
 * polls with await until the expected effect shows up. With a token the stub knows, the app should
 * open language selection signed in as a Facebook user. With no token the attempt should end
 * without starting anything.
 */
package com.velbetec.speechtrainer.sp_new_client.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session3.Account;
import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.StartApp;
import com.velbetec.speechtrainer.sp_new_client.ui.SpSelectLanguageUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpLoginUiActivity;

import lms.stub.LmsStub;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 5: Facebook login from the login screen, on the Facebook SDK and LMS stand-ins. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FacebookLoginTest {

    private LmsStub lms;
    private Application app;

    @Before
    public void pointAtStandIn() throws Exception {
        lms = StartApp.standIn();
        StartApp.storeSettings("settings_lms_server_address_key", lms.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        // Clearing the token keeps one test's sign-in from leaking into the next; the
        // cancelled-login test depends on starting with no token.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Polls up to 400 times. Each pass advances the main looper by 50 ms and also sleeps 50 ms in
     * real time, so work running off the main thread gets about 20 seconds. Returns false only if
     * the condition never held.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return false;
    }

    private Activity tapFacebookLogin() {
        // setup() drives the activity to resumed, so its views exist and the click handler is
        // live.
        Activity login = Robolectric.buildActivity(SpLoginUiActivity.class).setup().get();
        login.findViewById(R.id.login_with_facebook).performClick();
        return login;
    }

    @Test
    public void signedInOnTheDeviceLogsInWithTheLms() throws Exception {
        // The stub is given this token and user id so the LMS side accepts exactly the token set
        // on the next line.
        lms.addFacebookToken("fb-token-42", "42");
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-42", "42", Collections.singleton("email")));
        Profile.setCurrentProfile(new Profile("42", "Fay Book"));

        tapFacebookLogin();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda saves it into the
        // one-element array; a plain local could not be assigned inside the lambda.
        assertTrue(await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));

        assertEquals(SpSelectLanguageUiActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(Account.LoginProvider.FACEBOOK, TrainerApplication.getSpeechEngine().getLoginProvider());
        // The expected username is the Facebook user id 42 with a fb_ prefix.
        assertEquals("fb_42", TrainerApplication.getSpeechEngine().getUsername());
        assertNotNull(TrainerApplication.getSpeechEngine().getRegion());
    }

    @Test
    public void withoutATokenTheLoginIsCancelled() throws Exception {
        Activity login = tapFacebookLogin();
        View progress = login.findViewById(R.id.progressBar);
        // Checked right after the click, before any looping, to show the attempt has started.
        assertEquals(View.VISIBLE, progress.getVisibility());

        // The progress bar going INVISIBLE marks the end of the attempt; only after that are the
        // absence of navigation and a NONE provider meaningful.
        assertTrue(await(() -> progress.getVisibility() == View.INVISIBLE));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Account.LoginProvider.NONE, TrainerApplication.getSpeechEngine().getLoginProvider());
    }
}
