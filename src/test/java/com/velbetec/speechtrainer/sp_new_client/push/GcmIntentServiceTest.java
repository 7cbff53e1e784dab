/*
 * Tests push messages. The first test signs in by email against an LMS stub and waits until the
 * stub holds a registration id for the user. It checks that id against the one
 * GcmRegistrationHelper stored. It then stops the stub and delivers a message through
 * PushServiceStandIn. The push helper runs GcmIntentService directly on the resulting intent. The
 * tests check the notification's title, text and tap target, and that an empty message posts
 * nothing.
 */
package com.velbetec.speechtrainer.sp_new_client.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.android.gms.gcm.PushServiceStandIn;
import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.StartApp;
import com.velbetec.speechtrainer.sp_new_client.main.SpMainUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.GuestRun;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpLoginUiActivity;

import lms.stub.LmsStub;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A push message from the LMS reaches the app's GCM service and is shown as a notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.PlayServices.class)
public class GcmIntentServiceTest {

    /**
     * Field initializers run for each test instance, so each test gets the current application and
     * its notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Checks that delivery routes the intent to GcmIntentService. It then builds that service and
     * calls onHandleIntent on the test thread, so the notification exists as soon as this returns.
     */
    private void push(String title, String message) {
        Bundle data = new Bundle();
        data.putString("type", "info");
        data.putString("title", title);
        data.putString("message", message);
        Intent received = PushServiceStandIn.deliver(app, "1234567890", data);
        assertEquals(GcmIntentService.class.getName(), received.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, received).create().get().onHandleIntent(received);
    }

    @Test
    public void messageIsShownAndOpensTheApp() throws Exception {
        // On a phone with Play services the login registers for push and the LMS keeps the id.
        LmsStub lms = LmsStub.start();
        // The address is written straight into default shared preferences under the
        // string-resource key; commit() writes synchronously, so the login below reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.settings_lms_server_address_key), lms.getBaseUrl()).commit();
        // Creating the account first lets the email login that follows succeed; closing the stream
        // ends the request.
        new URL(lms.getBaseUrl() + "/services/velbetec_rest/Register?username=ann@example.com&password=secret123").openStream().close();
        SpLoginUiActivity login = Robolectric.buildActivity(SpLoginUiActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_mail)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.user_password)).setText("secret123");
        login.findViewById(R.id.login_with_email).performClick();
        // The registration id reaches the stub only after login and push registration finish, so
        // the test polls for it.
        assertTrue(GuestRun.await(() -> lms.getRegistrationId("ann@example.com") != null, 20));
        assertEquals(new GcmRegistrationHelper(app).getStoredRegistrationId(), lms.getRegistrationId("ann@example.com"));
        // The stub is stopped before the push, so showing the notification cannot depend on
        // reaching the LMS.
        lms.stop();

        push("New units", "Three new dialogs are waiting");

        // The notification is expected under id 1.
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("New units", shadowOf(shown).getContentTitle().toString());
        assertEquals("Three new dialogs are waiting", shadowOf(shown).getContentText().toString());
        assertEquals(SpMainUiActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageWithoutTitleOrTextShowsNothing() {
        // A blank title and a null message together must not produce a notification.
        push(" ", null);

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
