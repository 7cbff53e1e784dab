/*
 * Checks that the sounds selection screen shows only categories whose units are of the
 * "Pronounciation" kind. An LmsStub serves two categories, one per unit kind, and the app's server
 * address setting is pointed at it before a guest registers from the splash. The sounds screen is
 * then built directly, and its list must hold exactly one row, named after the pronunciation
 * category.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.velbetec.speechtrainer.sp_new_client.StartApp;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.main.SpMainUiActivity;

import lms.stub.LmsStub;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** The sounds selection lists the pronunciation categories only. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpSoundsSelectionUiActivityTest {

    @Test
    public void listsThePronunciationCategoriesOnly() throws Exception {
        // The LMS stub is filled before the app starts, so the guest's first requests already see
        // both categories.
        LmsStub lms = LmsStub.start();
        lms.setLanguages("en", "es");
        lms.addCategory(7, "Travel", 1);
        // Each unit gets a one-byte body; only its kind, "SpeakV3" here and "Pronounciation"
        // below, decides whether its category is listed.
        lms.addUnit(7, 71, "At the airport", "SpeakV3", new byte[] { 0 });
        lms.addCategory(8, "Vowels", 1);
        lms.addUnit(8, 81, "Long and short i", "Pronounciation", new byte[] { 0 });
        // Points the app at the stub's base URL before any activity is built.
        StartApp.storeSettings("settings_lms_server_address_key", lms.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SpMainUiActivity.class, launcher).setup().get().findViewById(ViewIds.register_btn).performClick();
        // Waits up to 400 rounds of 50 ms, in looper time and in real time, for the registration
        // to start the next screen.
        for (int i = 0; i < 400 && shadowOf(app).getNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }

        // Opened as the Sounds tile of a category list opens it (adapters.DummyCategoryClickListener).
        SpSoundsSelectionUiActivity screen = Robolectric.buildActivity(SpSoundsSelectionUiActivity.class).setup().get();
        ListView shown = (ListView) screen.findViewById(ViewIds.sounds_category_list);
        // Of the two categories, only "Vowels", whose unit is of the "Pronounciation" kind, is
        // listed.
        assertEquals(1, shown.getAdapter().getCount());
        TextView name = (TextView) shown.getAdapter().getView(0, null, shown).findViewById(ViewIds.category_name);
        assertEquals("Vowels", name.getText().toString());
    }
}
