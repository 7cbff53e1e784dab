package com.velbetec.speechtrainer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.velbetec.speechtrainer.GenericFileProvider;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.StartApp;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.main.SpMainActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** With no network the splash offers to talk to us: a mail to support with the app's log attached. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SendFeedbackOnClickListenerTest {

    @Test
    public void talkToUsMailsSupportWithTheLogAndClosesTheScreen() throws Exception {
        // The address is stored before the splash is built.
        StartApp.storeSettings("settings_lms_server_address_key", StartApp.standIn().getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's file provider, as the phone creates it when the app starts.
        Robolectric.buildContentProvider(GenericFileProvider.class)
                .create(app.getPackageManager().resolveContentProvider(app.getPackageName() + ".GenericFileProvider", 0));
        // The data directory, which the first run's copy of the bundled units makes on a phone.
        new File(TrainerApplication.getSettings().getDirectory()).mkdirs();
        // Every network is reported as disconnected, so the splash takes its no-network path and
        // shows the dialog.
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        SpMainActivity splash = Robolectric.buildActivity(SpMainActivity.class).setup().get();
        // Waits for up to 100 rounds of 50 ms (about 5 s) for a dialog. If none appears, the next
        // line fails with a NullPointerException rather than an assertion.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        Button talkToUs = (Button) ShadowDialog.getLatestDialog().findViewById(ViewIds.button1);
        assertEquals(app.getString(R.string.talk_to_us), talkToUs.getText().toString());
        talkToUs.performClick();

        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The recipients are the whole feedback_emails array, in its order.
        assertArrayEquals(app.getResources().getStringArray(R.array.feedback_emails), mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // A content URI from the file provider created above; without that provider the resolver
        // cannot open it.
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // Read as the mail app does; not closed: closing a provider's stream needs java.io opened to Robolectric.
        InputStream in = app.getContentResolver().openInputStream(log);
        assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("Log has "));
        // Sending the mail also finishes the splash.
        assertTrue(splash.isFinishing());
    }
}
