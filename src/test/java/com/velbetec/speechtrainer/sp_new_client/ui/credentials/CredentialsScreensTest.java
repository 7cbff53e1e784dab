/*
 * Drives the login, e-mail login, registration, password retrieval and forgot-password screens
 * against an LmsStub started for each test. The @Before step points the app's LMS server address
 * preference at the stub's base URL, runs pending main-looper tasks and clears activities started
 * earlier. That way each test sees only the intents its own screen fires. Tests create accounts by
 * calling the stub's REST services directly through lmsCall, act on a screen, then wait through
 * await for a started activity, a dialog or a finishing state.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.StartApp;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.login.ConnectionResult;
import com.velbetec.speechtrainer.sp_new_client.main.SpMainActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.GuestRun;
import com.velbetec.speechtrainer.sp_new_client.ui.SpSelectLanguageUiActivity;

import lms.stub.LmsStub;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2-4: e-mail login, registration and password recovery, against the LMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CredentialsScreensTest {

    private LmsStub lms;
    private Application app;

    @Before
    public void pointAtStandIn() throws Exception {
        lms = LmsStub.start();
        app = RuntimeEnvironment.getApplication();
        // commit writes the address before returning, unlike apply, so it is stored before any
        // screen in the test is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.settings_lms_server_address_key), lms.getBaseUrl()).commit();
        // Pending main-looper work runs first and the started-activity queue is cleared after it,
        // so nothing queued during setup reaches awaitStartedActivity.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void stopStandIn() {
        lms.stop();
    }

    private String lmsCall(String service) throws Exception {
        // A plain GET on the stub's velbetec_rest path, with the whole response read as UTF-8.
        // Query values are passed as written, without URL encoding.
        try (InputStream in = new URL(lms.getBaseUrl() + "/services/velbetec_rest/" + service).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Uses a limit of 20 and returns false on timeout instead of throwing, so callers wrap it
        // in assertTrue.
        return GuestRun.await(condition, 20);
    }

    private Intent awaitStartedActivity() throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in a
        // one-element array at the moment it is non-null. If the wait runs out, the array entry
        // stays null.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void emailLoginOpensLanguageSelection() throws Exception {
        // Creates the account on the stub first, so the login below has one to succeed against.
        lmsCall("Register?username=ann@example.com&password=secret123&email=ann@example.com");
        SpLoginUiActivity login = Robolectric.buildActivity(SpLoginUiActivity.class).setup().get();

        type(login, R.id.user_mail, "ann@example.com");
        type(login, R.id.user_password, "secret123");
        login.findViewById(R.id.login_with_email).performClick();

        Intent next = awaitStartedActivity();
        assertNotNull(next);
        assertEquals(SpSelectLanguageUiActivity.class.getName(), next.getComponent().getClassName());
        // The e-mail typed into the login form becomes the speech engine's username.
        assertEquals("ann@example.com", TrainerApplication.getSpeechEngine().getUsername());
    }

    @Test
    public void emailScreenLoginDropsTheLoginScreenRequest() throws Exception {
        lmsCall("Register?username=ann@example.com&password=secret123&email=ann@example.com");
        // The preference is set first so the test can see the e-mail screen's login remove it; the
        // check uses contains, so storing false instead would still fail.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SpMainActivity.showLoginKey, true).commit();
        SpEmailLoginUiActivity screen = Robolectric.buildActivity(SpEmailLoginUiActivity.class).setup().get();

        type(screen, R.id.signin_username_input, "ann@example.com");
        type(screen, R.id.signin_password_input, "secret123");
        screen.startLogin();

        // Polled through a method reference, because the screen finishes only after the login
        // answer arrives.
        assertTrue(await(screen::isFinishing));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(SpMainActivity.showLoginKey));
    }

    @Test
    public void emptyFieldWrongPasswordAndExpiredLicenceAreTold() throws Exception {
        lmsCall("Register?username=ann@example.com&password=secret123&email=ann@example.com");
        SpLoginUiActivity login = Robolectric.buildActivity(SpLoginUiActivity.class).setup().get();
        TextView error = login.findViewById(R.id.error);

        type(login, R.id.user_mail, "");
        login.findViewById(R.id.login_with_email).performClick();
        // The empty-field notice is asserted without waiting, unlike the wrong-password message
        // below.
        assertEquals(app.getString(R.string.credentials_user_name_invalid_notice), error.getText().toString());

        type(login, R.id.user_mail, "ann@example.com");
        type(login, R.id.user_password, "not-the-password");
        login.findViewById(R.id.login_with_email).performClick();
        String wrong = app.getString(R.string.sign_in_failed_credentials_body);
        assertTrue(await(() -> wrong.equals(error.getText().toString())));
        // Checked once the error text has appeared, so a wrong password must not have started any
        // screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // The error told, a tap with the right password on the same screen logs in.
        type(login, R.id.user_password, "secret123");
        StartApp.touch(login.findViewById(R.id.login_with_email), 1);
        // The retry on the same activity must open language selection, so the earlier failure left
        // the screen usable.
        assertEquals(SpSelectLanguageUiActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());

        // The login tasks report an expired licence (LMS code 3 or 20) through the same listener.
        login.onConnectionResult(ConnectionResult.LICENSE_EXPIRED);
        // Running the main looper lets the dialog show before getLatestAlertDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.popup_message_license_expired), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void registrationCreatesTheAccountAndOpensLanguageSelection() throws Exception {
        SpRegisterUiActivity register = Robolectric.buildActivity(SpRegisterUiActivity.class).setup().get();

        type(register, R.id.user_name, "Ann");
        type(register, R.id.user_mail, "ann@example.com");
        type(register, R.id.user_password, "secret123");
        type(register, R.id.user_password_repeat, "secret123");
        register.findViewById(R.id.login_with_email).performClick();

        Intent next = awaitStartedActivity();
        assertNotNull(next);
        assertEquals(SpSelectLanguageUiActivity.class.getName(), next.getComponent().getClassName());
        // A direct login on the stub returning ResultCode 0 shows that the account exists with the
        // password typed during registration.
        assertTrue(lmsCall("Login?username=ann@example.com&password=secret123").contains("<ResultCode>0</ResultCode>"));
        // The name field, not the e-mail, becomes the stored user alias.
        assertEquals("Ann", TrainerApplication.getSettings().getUserAlias());
    }

    @Test
    public void retrievePasswordMailsItAndClosesOnOk() throws Exception {
        lmsCall("Register?username=ann@example.com&password=secret123&email=ann@example.com");
        SpRetrievePasswordUiActivity retrieve = Robolectric.buildActivity(SpRetrievePasswordUiActivity.class).setup().get();
        TextView reset = retrieve.findViewById(ViewIds.btn_reset);
        // Reset starts disabled and must be enabled right after an address is typed, with no wait.
        assertFalse(reset.isEnabled());

        type(retrieve, ViewIds.reset_email_input, "ann@example.com");
        assertTrue(reset.isEnabled());
        reset.performClick();

        // Waits for a showing dialog that already has its button1, since that button is clicked
        // below.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(ViewIds.button1) != null));
        // The first element of the first recorded mail must be the typed address.
        assertEquals("ann@example.com", lms.getMails().get(0)[0]);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.button1).performClick();
        // Checked straight after the click, so closing happens in the click handler itself.
        assertTrue(retrieve.isFinishing());
    }

    @Test
    public void forgotPasswordForAnUnknownEmailIsTold() throws Exception {
        SpForgotPasswordUiActivity forgot = Robolectric.buildActivity(SpForgotPasswordUiActivity.class).setup().get();
        type(forgot, ViewIds.reset_email_input, "nobody@example.com");
        forgot.findViewById(ViewIds.btn_reset).performClick();

        // The null check on the title view guards the cast before its text is compared with
        // "Unknown e-mail".
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.alertTitle)) != null
                && "Unknown e-mail".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.alertTitle)).getText().toString())));
        // An unknown address must not lead to any mail being recorded by the stub.
        assertTrue(lms.getMails().isEmpty());
    }
}
