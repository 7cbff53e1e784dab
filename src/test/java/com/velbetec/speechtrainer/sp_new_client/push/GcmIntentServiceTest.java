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

import com.google.android.gms.gcm.PushServiceStandIn;
import com.velbetec.speechtrainer.sp_new_client.main.SpMainUiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message from the LMS reaches the app's GCM service and is shown as a notification. */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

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
    public void messageIsShownAndOpensTheApp() {
        push("New units", "Three new dialogs are waiting");

        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("New units", shadowOf(shown).getContentTitle().toString());
        assertEquals("Three new dialogs are waiting", shadowOf(shown).getContentText().toString());
        assertEquals(SpMainUiActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageWithoutTitleOrTextShowsNothing() {
        push(" ", null);

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
