/*
 * Checks the debug settings screen. The test opens the settings activity on the debug preferences.
 * It finds the LMS server address preference in the root adapter and clicks its row to open the
 * edit dialog. It enters a new address and confirms with the positive button. The app should store
 * that address and restart at SpMainUiActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListAdapter;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.main.SpMainUiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A new LMS address typed in the debug screen is used, and the app starts over on it. */
@RunWith(RobolectricTestRunner.class)
public class DebugServerAddressRestartTest {

    @Test
    public void newLmsAddressRestartsTheAppFromItsLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // The PREFS_ID extra tells the settings activity which preference XML to show; here it is
        // debug_prefs.
        SpSettingsUiActivity debug = Robolectric.buildActivity(SpSettingsUiActivity.class,
                new Intent(app, SpSettingsUiActivity.class).putExtra("PREFS_ID", R.xml.debug_prefs)).setup().get();
        ListAdapter items = debug.getPreferenceScreen().getRootAdapter();
        EditTextPreference custom = null;
        // Positions in the root adapter match list rows, so clicking row i opens the edit dialog
        // for the preference found at i. If no item matches, custom stays null and the setText
        // below throws.
        for (int i = 0; i < items.getCount(); i++) {
            Preference preference = (Preference) items.getItem(i);
            if (preference instanceof EditTextPreference && app.getString(R.string.settings_lms_server_address_key).equals(preference.getKey())) {
                custom = (EditTextPreference) preference;
                debug.getListView().performItemClick(null, i, i);
            }
        }
        // The text goes into the open dialog's EditText; the positive button then saves it.
        custom.getEditText().setText("http://localhost:9999");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs work the confirm click posted to the main looper, including the restart,
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http://localhost:9999", TrainerApplication.getSettings().getValue());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SpMainUiActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is tested as a bit in the flags, so any other flags set
        // alongside it do not matter.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
