/*
 * Checks that the application's settings object reports resource defaults until values are written
 * to the default shared preferences. After the write, that same object reports the stored values,
 * so it does not keep the answers it gave first.
 */
package com.velbetec.speechtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's settings as the started app reads them: resource defaults first, then what is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigurationTest {

    @Test
    public void defaultsComeFromResourcesAndStoredValuesReplaceThem() {
        AppSettings settings = TrainerApplication.getSettings();
        assertEquals("localhost", settings.getSipServerAddress());
        assertEquals("http://localhost:8080", settings.getValue());
        assertFalse(settings.isFakeMode());
        assertTrue(settings.isSoundFxEnabled());
        assertEquals(1, settings.getPracticeReminderFrequencyInDays());

        // The keys written here are the literal strings the settings read. commit() writes
        // synchronously, so the assertions below already see the new values.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("settings_fake_mode_key", true)
                .putBoolean("settings_sound_fx_enabled_key", false)
                .putString("settings_practice_days_interval_key", "seven").commit();

        // No new settings object is fetched after the write; the one taken at the start must
        // report the change.
        assertTrue(settings.isFakeMode());
        assertFalse(settings.isSoundFxEnabled());
        // An interval that is not a number falls back to 7 days.
        assertEquals(7, settings.getPracticeReminderFrequencyInDays());
    }
}
