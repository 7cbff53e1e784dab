/*
 * Runs the user-profile screens end to end against a local LmsStub server. Setup points the app's
 * settings at that server, creates the manifest's content providers and registers a guest from the
 * launcher screen. Each test then seeds the UserData database with spoken dialogs and opens a
 * profile variant. Started activities are read from the application's shadow queue, and each read
 * consumes one. The LMS is also queried directly over HTTP to confirm what the profile changed
 * there.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.StartApp;
import com.velbetec.speechtrainer.sp_new_client.main.SpMainUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.SpDashboardMaterialUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpRegisterUiActivity;

import com.velbetec.speechtrainer.sp_new_client.ui.GuestRun;

import lms.stub.LmsStub;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: the user profile, reached from the dashboard, against the LMS stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserProfileTest {

    /**
     * Started fresh for every test by StartApp.standIn(); lmsCall builds its URLs from this
     * server's base URL.
     */
    private LmsStub lms;
    private Application app;

    @Before
    public void registerGuest() throws Exception {
        lms = StartApp.standIn();
        // Stored before any screen is built, so the app's LMS address is this server's from the
        // start.
        StartApp.storeSettings("settings_lms_server_address_key", lms.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        // The manifest's content providers (Picasso's among them) start with the app, as on a phone.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Class.forName and asSubclass need each listed provider class on the test classpath;
            // a listed class that is not a ContentProvider throws ClassCastException here.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SpMainUiActivity.class, launcher).setup().get()
                .findViewById(R.id.register_btn).performClick();
        // A started activity after the register click shows the guest registration went through;
        // waiting consumes that intent, so later reads see only newer starts.
        assertNotNull(awaitStartedActivity());
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        return GuestRun.await(condition, 20);
    }

    private Intent awaitStartedActivity() throws InterruptedException {
        // A one-element array lets the lambda hand the intent back: getNextStartedActivity removes
        // the intent it returns, so the intent must be kept on the call that finds it.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private Activity openProfileFromDashboard() throws Exception {
        // Clears intents still queued from earlier steps, so the next one read is the profile's
        // and not an older registration or dashboard start.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(SpDashboardMaterialUiActivity.class).setup().get()
                .findViewById(R.id.profile_btn).performClick();
        Intent profile = awaitStartedActivity();
        assertEquals(SpUserProfileMaterialUiActivity.class.getName(), profile.getComponent().getClassName());
        return Robolectric.buildActivity(SpUserProfileMaterialUiActivity.class, profile).setup().get();
    }

    /** Two spoken dialogs of one unit (grade 3 over 4 sentences, grade 1 over 1) of the 4 units. */
    private void storeProgress() {
        // Flags 0 open the database read-write without creating it, so the UserData file and its
        // SpeakingSession table must already exist from app startup in setup.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("UserData").getPath(), null, 0)) {
            db.execSQL("INSERT INTO SpeakingSession (SessionId, UnitId, DialogNumber, DialogGrade, NumOfSentences)"
                    + " VALUES (1, 101, 1, 3.0, 4), (2, 101, 2, 1.0, 1)");
        }
    }

    @Test
    public void showsProgressSignsInAndEditsTheEmailOnTheLms() throws Exception {
        storeProgress();
        Activity profile = openProfileFromDashboard();
        // The expected 5 is the sum of NumOfSentences over the two stored rows, 4 + 1.
        assertEquals("5 sentences", text(profile, R.id.number_of_sentences_spoken));
        assertEquals(3, profile.findViewById(R.id.sentences_stars_score).getBackground().getLevel());
        assertEquals("6%", text(profile, R.id.total_numeric_coverage));

        // A guest signs in: the profile's sign-in button opens the registration.
        assertEquals(View.GONE, profile.findViewById(R.id.edit_details_button).getVisibility());
        profile.findViewById(R.id.user_login).performClick();
        Intent register = awaitStartedActivity();
        assertEquals(SpRegisterUiActivity.class.getName(), register.getComponent().getClassName());
        Activity registration = Robolectric.buildActivity(SpRegisterUiActivity.class, register).setup().get();
        type(registration, R.id.user_name, "Ann");
        type(registration, R.id.user_mail, "ann@example.com");
        type(registration, R.id.user_password, "secret123");
        type(registration, R.id.user_password_repeat, "secret123");
        registration.findViewById(R.id.login_with_email).performClick();
        // Waiting for the next start shows the e-mail registration with the LMS finished before
        // the profile is reopened.
        assertNotNull(awaitStartedActivity());

        // Signed in by e-mail, the profile edits the e-mail and password on the LMS.
        profile = openProfileFromDashboard();
        assertEquals(View.GONE, profile.findViewById(R.id.user_login).getVisibility());
        profile.findViewById(R.id.edit_details_button).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.edit_details_block).getVisibility());
        type(profile, R.id.profile_email_field, "ann.lee@example.com");
        type(profile, R.id.profile_password_field, "newsecret1");
        profile.findViewById(R.id.profile_save_button).performClick();
        // A final copy of profile for the lambda below, because profile itself is reassigned
        // above.
        Activity shown = profile;
        // The test takes details_block becoming visible again as the end of the save.
        assertTrue(await(() -> shown.findViewById(R.id.details_block).getVisibility() == View.VISIBLE));
        // The expected name is the new e-mail's part before @ with its first letter upper-cased:
        // ann.lee becomes Ann.lee.
        assertEquals("Ann.lee", text(profile, R.id.user_name));
        // A direct LMS login with the new e-mail and password must return result code 0, showing
        // that the change reached the server and not only the screen.
        assertTrue(lmsCall("Login?username=ann.lee@example.com&password=newsecret1").contains("<ResultCode>0</ResultCode>"));

        // An e-mail that another account holds is refused and told.
        lmsCall("Register?username=bob@example.com&password=secret123&email=bob@example.com");
        profile.findViewById(R.id.edit_details_button).performClick();
        type(profile, R.id.profile_email_field, "bob@example.com");
        profile.findViewById(R.id.profile_save_button).performClick();
        String taken = app.getString(R.string.email_sign_in_fail);
        // Polls until the latest dialog is showing with the email_sign_in_fail text; while the
        // save is in flight, getLatestDialog may be null or an older dialog.
        assertTrue(await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(R.id.message);
            return message != null && dialog.isShowing() && taken.equals(message.getText().toString());
        }));
        // The earlier credentials still logging in shows the refused edit left the LMS account
        // unchanged.
        assertTrue(lmsCall("Login?username=ann.lee@example.com&password=newsecret1").contains("<ResultCode>0</ResultCode>"));
    }

    @Test
    public void theOtherVariantsShowProgressAndSendAGuestToSignIn() throws Exception {
        storeProgress();
        Activity profile = Robolectric.buildActivity(SpUserProfileUiActivity.class).setup().get();
        // Advances the main looper's clock by five seconds so delayed posts that fill in the texts
        // run before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("6%", text(profile, R.id.coverage_text));
        assertEquals("5", text(profile, R.id.sentences_spoken));
        profile.findViewById(R.id.sign_in_or_shop_button).performClick();
        assertSignInOpened();

        profile = Robolectric.buildActivity(SpUserProfileMaterialUiActivityBU.class).setup().get();
        assertEquals("5 sentences", text(profile, R.id.number_of_sentences_spoken));
        profile.findViewById(R.id.user_login).performClick();
        assertSignInOpened();
    }

    private void assertSignInOpened() {
        // Read without waiting: the start must happen within performClick, and a missing start
        // leaves next null and fails here.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SpMainUiActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("sender_is_dashboard", false));
    }

    private String lmsCall(String service) throws Exception {
        // Calls the LMS REST service directly, bypassing the app, and returns the whole UTF-8
        // response body for string checks.
        try (InputStream in = new URL(lms.getBaseUrl() + "/services/velbetec_rest/" + service).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
