package com.velbetec.speechtrainer.sp_new_client.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.velbetec.speechtrainer.sp_new_client.StartApp;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.main.SpMainUiActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/**
 * The app started as a phone starts it, on the LMS stand-in with the example catalogue, and a
 * guest registered by the splash screen's Start button; then the screens the app starts.
 */
public final class GuestRun {

    public final Application app;
    public final Activity splash;

    private GuestRun(Application app, Activity splash) {
        this.app = app;
        this.splash = splash;
    }

    /** Call before anything touches the application (the test class loads it lazily). */
    public static GuestRun start() throws Exception {
        // Stored before getApplication, so the app reads the LmsStub address on its very first
        // start.
        StartApp.storeSettings("settings_lms_server_address_key", StartApp.standIn().getBaseUrl());
        // Media play for 800 ms, as a phone's player would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(800, 0));
        Application app = RuntimeEnvironment.getApplication();
        // Creates every content provider the manifest declares before any activity runs, as a
        // phone does.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        // Services are started before the splash activity, which uses them.
        StartApp.startServices(app);
        Activity splash = Robolectric.buildActivity(SpMainUiActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        splash.findViewById(ViewIds.register_btn).performClick();
        GuestRun run = new GuestRun(app, splash);
        // This takes the intent started by registration off the queue, so a caller's first
        // nextStarted sees the next activity.
        assertNotNull("the guest was not registered", run.nextStarted());
        return run;
    }

    /** The next activity the app starts, within 20 s. */
    public Intent nextStarted() throws InterruptedException {
        // getNextStartedActivity removes the intent it returns. The one-element array keeps the
        // first non-null one for the caller, and it is null if none came in time.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 20);
        return started[0];
    }

    /** Opens the activity the intent names, as the system does. */
    public <T extends Activity> T open(Intent intent, Class<T> type) {
        assertNotNull("no activity started", intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent with which the flow engine opens a stage of a category's SpeakV3 flow (the class set by the caller). */
    public static Intent stage(String stageId, long categoryId) {
        return new Intent().putExtra("org.welmemex.flowengine.FLOW_ID", "SpeakV3")
                .putExtra("org.welmemex.flowengine.STAGE_ID", stageId)
                .putExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", categoryId);
    }

    /** Runs the main looper in step with the clock until the condition holds; false if it never did. */
    public static boolean await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Multiplied as long, so a large seconds value cannot overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // The condition is always tested at least once, even with 0 seconds.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each pass advances both the looper's clock and real time by 50 ms, so delayed posts
            // and background threads both make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return true;
    }
}
