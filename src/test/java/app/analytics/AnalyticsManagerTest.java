/*
 * Checks that turning off usage statistics in the settings stops analytics. Before the app starts,
 * the test writes the default preferences file with the statistics switch set to false. It then
 * starts the app, makes a screen hit and a settings event, and expects no hit to have been sent.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.tracking.event.Event;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** Usage data turned off in the settings: the app started with it sends no analytics hit. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AnalyticsManagerTest {

    @Test
    public void appStartedWithUsageDataOffSendsNothing() throws Exception {
        // The R class's package is the app package that names the data directory and the default
        // preferences file.
        String packageName = R.class.getPackage().getName();
        // The file is laid out as the default shared preferences file for that package, inside the
        // test's data directory.
        File prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists(packageName + "-dataDir")
                .resolve("shared_prefs").resolve(packageName + "_preferences.xml").toFile();
        prefs.getParentFile().mkdirs();
        Files.write(prefs.toPath(), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "    <boolean name=\"settings_anonymous_statistics_key\" value=\"false\" />\n</map>\n").getBytes(StandardCharsets.UTF_8));
        // With lazy loading on, the application is created only here, so it starts after the
        // preferences file already exists.
        Application app = RuntimeEnvironment.getApplication();

        // Both calls would send hits if statistics were on.
        TrainerApplication.getAnalyticsTracker().trackScreen("Settings");
        TrainerApplication.getAnalyticsTracker().logSettings(Event.SettingsSoundEffects, "Off", null);

        assertEquals(0, GoogleAnalytics.getInstance(app).getSentHits().size());
    }
}
