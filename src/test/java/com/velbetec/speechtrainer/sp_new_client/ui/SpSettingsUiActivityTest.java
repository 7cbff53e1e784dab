/*
 * Drives the settings screen the way a person reaches it and checks what it stores and reports.
 * Each test points the app at the base URL of StartApp.standIn() before building anything.
 * startAsGuest and tapSideMenu replay the splash and the dashboard's side menu, and each hands on
 * only the activity started after them. open and tap then build a settings screen from an intent
 * and click its preferences by list position. The checks cover the preference store in
 * TrainerApplication.getSettings() and the hits sent through GoogleAnalytics.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.squareup.picasso.PicassoProvider;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.StartApp;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.main.SpMainUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.AbstractMenuAdapter;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen as the side menu opens it, and its debug screen behind the password. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpSettingsUiActivityTest {

    /**
     * Set again before every test; startAsGuest and the shadow calls read started activities
     * through it.
     */
    private Application app;

    /**
     * Stores the LMS server address setting before any activity is built, so every screen the
     * tests build finds the address already set.
     */
    @Before
    public void pointAtStandIn() throws Exception {
        StartApp.storeSettings("settings_lms_server_address_key", StartApp.standIn().getBaseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    /** The person taps Start on the splash: a guest is registered and the units are listed. */
    private void startAsGuest() throws InterruptedException {
        // Uses the package's launcher intent, so SpMainUiActivity starts as it would from the home
        // screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SpMainUiActivity.class, launcher).setup().get().findViewById(ViewIds.register_btn).performClick();
        // Polls at most 400 times, with 50 ms of looper time and 50 ms of real sleep each, so
        // about 20 seconds. The real sleep lets background work such as the guest registration
        // finish, and idleFor runs what it posts to the main thread. getNextStartedActivity
        // removes the intent it returns, so the started screen is consumed here. If nothing starts
        // in time, the loop just ends and no assertion fails here.
        for (int i = 0; i < 400 && shadowOf(app).getNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Taps the dashboard's side menu item of that title; returns the activity it starts. */
    private Intent tapSideMenu(int title) throws InterruptedException {
        // Registers a guest first so the dashboard has a user, and the guest start's intent is
        // already consumed.
        startAsGuest();
        // Registered before the dashboard is built, so the Picasso provider exists when the
        // dashboard needs it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        SpDashboardMaterialUiActivity dashboard = Robolectric.buildActivity(SpDashboardMaterialUiActivity.class).setup().get();
        ListView menu = (ListView) dashboard.getWindow().getDecorView().findViewById(ViewIds.side_menu_list);
        // Clicks every item whose title resource matches; if none matches, nothing is clicked and
        // the method can return null.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((AbstractMenuAdapter.MenuItem) menu.getAdapter().getItem(i)).titleResId == title) {
                menu.performItemClick(null, i, i);
            }
        }
        // Runs the click's posted work so the started activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * setup() takes the screen through create, start and resume, so its preferences are bound when
     * it is returned.
     */
    private SpSettingsUiActivity open(Intent intent) {
        return Robolectric.buildActivity(SpSettingsUiActivity.class, intent).setup().get();
    }

    /** Taps the preference in the screen's list, as a finger does. */
    private static void tap(SpSettingsUiActivity screen, Preference preference) {
        // The root adapter lists the preferences in the list's order, so a matching index is the
        // row position to click; items are compared by identity.
        ListAdapter items = screen.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) == preference) {
                screen.getListView().performItemClick(null, i, i);
            }
        }
        // Lets the click's posted work, such as a dialog or a started activity, happen before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The key is a string resource id, resolved to the preference key text first.
     */
    private static Preference find(SpSettingsUiActivity screen, int key) {
        return screen.findPreference(screen.getString(key));
    }

    @Test
    public void sideMenuOpensSettingsWhoseChangesAreStoredAndReported() throws Exception {
        Intent intent = tapSideMenu(R.string.settings);
        assertEquals(SpSettingsUiActivity.class.getName(), intent.getComponent().getClassName());
        SpSettingsUiActivity settings = open(intent);

        // The version row's summary must show the version name from the device info.
        assertEquals(TrainerApplication.getDeviceInfo().getVersionName(), settings.findPreference("software_version_pref_key").getSummary());
        // No interval chosen yet: the brand's default is filled in.
        assertEquals("1", ((ListPreference) find(settings, R.string.settings_practice_days_interval_key)).getValue());

        // Sound effects start enabled, and one tap on their row turns them off in the stored
        // settings.
        assertTrue(TrainerApplication.getSettings().isSoundFxEnabled());
        tap(settings, find(settings, R.string.settings_sound_fx_enabled_key));
        assertFalse(TrainerApplication.getSettings().isSoundFxEnabled());
        // Reads the most recent hit; in Google Analytics hits "&ea" is the event action and "&el"
        // the event label.
        Map<String, String> hit = GoogleAnalytics.getInstance(app).getSentHits().get(GoogleAnalytics.getInstance(app).getSentHits().size() - 1);
        assertEquals("SoundEffects", hit.get("&ea"));
        assertEquals("Off", hit.get("&el"));
    }

    @Test
    public void debugScreenOpensOnlyWithItsPassword() {
        // Built directly from a plain intent, without the side menu or a guest.
        SpSettingsUiActivity settings = open(new Intent(app, SpSettingsUiActivity.class));
        Preference version = settings.findPreference("software_version_pref_key");
        // Nine taps on the version row open no dialog; the tenth opens the password dialog.
        for (int i = 0; i < 9; i++) {
            tap(settings, version);
        }
        assertNull(ShadowDialog.getLatestDialog());
        tap(settings, version);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.input)).setText("r2d2");
        // A wrong password closes the dialog and starts nothing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Ten more taps, and the dialog the shadow last recorded then takes the accepted password.
        for (int i = 0; i < 10; i++) {
            tap(settings, version);
        }
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.input)).setText("Chewbacca");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent debug = shadowOf(app).getNextStartedActivity();
        assertNotNull(debug);
        // The debug screen is the same activity class, told by the PREFS_ID extra which preference
        // XML to show; 0 is the fallback when the extra is missing.
        assertEquals(R.xml.debug_prefs, debug.getIntExtra("PREFS_ID", 0));

        SpSettingsUiActivity debugScreen = open(debug);
        // Fake mode is off until its row on the debug screen is tapped once.
        assertFalse(TrainerApplication.getSettings().isFakeMode());
        tap(debugScreen, find(debugScreen, R.string.settings_fake_mode_key));
        assertTrue(TrainerApplication.getSettings().isFakeMode());
    }

    @Test
    public void translationEntryOpensLanguageSelectionThatStoresTheChoice() throws Exception {
        // Registers a guest first; startAsGuest consumes its own started intent, so the next
        // intent read is the one the tap starts.
        startAsGuest();
        SpSettingsUiActivity settings = open(new Intent(app, SpSettingsUiActivity.class));
        ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
        // Taps every row that carries an intent, expecting the translation entry to be the one
        // that starts a screen.
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) instanceof Preference && ((Preference) items.getItem(i)).getIntent() != null) {
                tap(settings, (Preference) items.getItem(i));
            }
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SpLanguageSelectionUiActivity.class.getName(), intent.getComponent().getClassName());
        SpLanguageSelectionUiActivity selection = Robolectric.buildActivity(SpLanguageSelectionUiActivity.class, intent).setup().get();
        ListView languages = (ListView) selection.findViewById(ViewIds.lang_list);
        // English is not offered: "No translation" stands for it.
        for (int i = 0; i < languages.getAdapter().getCount(); i++) {
            // The adapter items are language codes, and none of them may be "en".
            assertFalse("en".equals(languages.getAdapter().getItem(i)));
        }
        // Keeps the index of the last item equal to "de"; if there is none it stays -1 and the
        // getView call below fails.
        int german = -1;
        for (int i = 0; i < languages.getAdapter().getCount(); i++) {
            german = "de".equals(languages.getAdapter().getItem(i)) ? i : german;
        }
        // Passes a real row view from the adapter, so the click listener gets the view it would
        // get from a finger.
        languages.performItemClick(languages.getAdapter().getView(german, null, languages), german, german);
        // Choosing German stores "de" as the locale and closes the selection screen.
        assertEquals("de", TrainerApplication.getSettings().getLocale());
        assertTrue(selection.isFinishing());
    }

    @Test
    public void sideMenuOpensTheUserGuidePage() throws Exception {
        // The About entry starts SpWebViewUiActivity, whose web view loads the bundled English
        // guide from the assets.
        Intent intent = tapSideMenu(R.string.about_title);
        SpWebViewUiActivity page = Robolectric.buildActivity(SpWebViewUiActivity.class, intent).setup().get();
        assertEquals("file:///android_asset/html/About_en.htm", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void testFeatureScreenOpens() {
        // Built without extras; its content's first child holds, as its first child, a text view
        // that shows the app's name.
        TestFeatureActivity screen = Robolectric.buildActivity(TestFeatureActivity.class).setup().get();
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(app.getString(R.string.app_name), text.getText().toString());
    }
}
