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

import com.velbetec.speechtrainer.downloadmanager.DownloaderService;
import com.velbetec.speechtrainer.listeners.DownloadCallback;
import com.velbetec.speechtrainer.sp_new_client.StartApp;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.main.SpMainUiActivity;
import com.velbetec.speechtrainer.unit.UnitProvider;

import lms.stub.LmsStub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the practice screens' tests share: a lesson unit on the LMS stand-in (the dialog, subtitles
 * and strings of unit/UnitProviderTest's resources, the dialog spoken over audio; a quiz of three
 * questions and a vocabulary of two words), a guest registered through the launcher, the unit
 * downloaded by the download service, and the intent the flow engine gives a stage of the unit's
 * flow. Media play as StartApp's phone plays them; the sounds played are kept.
 */
final class PracticeRun {

    /**
     * The ids the unit is registered under in LmsStub. stage() and the download use the same pair.
     */
    static final long CATEGORY = 77, UNIT = 7701;

    /**
     * Copy-on-write, so sounds() can iterate while the create listener is adding players.
     */
    private static final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

    private PracticeRun() {
    }

    /** Call before the application starts. */
    static Application start() throws Exception {
        LmsStub lms = StartApp.standIn();
        // The category and unit are added before the app starts, so its first fetch from the LMS
        // already lists them.
        lms.addCategory(CATEGORY, "Practice", 1);
        lms.addUnit(CATEGORY, UNIT, "Greetings", "SpeakV3", unitZip());
        StartApp.storeSettings("settings_lms_server_address_key", lms.getBaseUrl(),
                "settings_sip_server_address_key", "127.0.0.1");
        // Media behaviour is set before the application is created.
        StartApp.phoneMedia();
        // Every player created is kept, including released ones, so sounds() lists all plays in
        // order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's content providers (Picasso's context among them), as a phone creates them.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SpMainUiActivity.class, launcher).setup().get()
                .findViewById(ViewIds.register_btn).performClick();
        // Takes the registration's started activity off the queue.
        assertNotNull("no guest registration", nextStarted(app, 20));
        AtomicBoolean downloaded = new AtomicBoolean();
        // Registered before the service is set up, so a download that finishes during
        // enqueueDownload is still seen.
        DownloaderService.addListener(new DownloadCallback() {
            @Override public void onFinished(long id) { downloaded.set(true); }
            @Override public void onProgress(long id, int percent) { }
            @Override public void onError(long id, Exception e) { }
        });
        Robolectric.setupService(DownloaderService.class).enqueueDownload(UNIT, CATEGORY, null);
        // settle does not fail on timeout. The assertion below is what reports a missing download.
        settle(downloaded::get, 20);
        assertNotNull("unit not downloaded", UnitProvider.getInstance().getUnitData(UNIT));
        return app;
    }

    /** The intent with which the flow engine opens a stage of the unit's SpeakV3 flow. */
    static Intent stage(Application app, Class<? extends Activity> activity, String stageId) {
        return new Intent(app, activity)
                .putExtra("org.welmemex.flowengine.FLOW_ID", "SpeakV3")
                .putExtra("org.welmemex.flowengine.STAGE_ID", stageId)
                .putExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", UNIT)
                .putExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", CATEGORY);
    }

    /** The raw sounds played so far, in order. */
    static List<Integer> sounds() {
        List<Integer> sounds = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            // Players given something other than a raw resource report 0 and are left out.
            if (player.getSourceResId() != 0) {
                sounds.add(player.getSourceResId());
            }
        }
        return sounds;
    }

    /** Runs the main looper in step with the clock until the condition holds or the time is up. */
    static void settle(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // Unlike GuestRun.await, this gives no result on timeout. Callers check the outcome
        // themselves.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The next activity the app starts, within the time given. */
    static Intent nextStarted(Application app, int seconds) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Null if nothing was started in time. Each started intent is handed out only once.
        settle(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, seconds);
        return next[0];
    }

    /**
     * The unit archive is built in memory and given to LmsStub for download.
     */
    private static byte[] unitZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[] { "Listen.xml", "Strings.xml" }) {
                try (InputStream in = resource(name)) {
                    put(zip, name, in.readAllBytes());
                }
            }
            // Three questions and two words, for the quiz and the flashcards.
            for (String name : new String[] { "Quiz.xml", "Vocabulary.xml" }) {
                // These two are read relative to PracticeRun's own package. The others come from
                // the unit package through resource().
                try (InputStream in = PracticeRun.class.getResourceAsStream(name)) {
                    put(zip, name, in.readAllBytes());
                }
            }
            // The unit resources' dialog, its device side spoken over audio.
            try (InputStream in = resource("InteractiveDialog.xml")) {
                // For example, video="d1.mp4" becomes audio="d1.wav" image="d1.png". Only "d"
                // followed by one digit matches, so the dialog must refer only to d1 and d2, the
                // entries added below.
                put(zip, "InteractiveDialog.xml", new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        .replaceAll("video=\"(d\\d)\\.mp4\"", "audio=\"$1.wav\" image=\"$1.png\"").getBytes(StandardCharsets.UTF_8));
            }
            // One entry for each file the rewritten dialog names.
            put(zip, "d1.wav", new byte[44]);
            put(zip, "d2.wav", new byte[44]);
            put(zip, "d1.png", new byte[0]);
            put(zip, "d2.png", new byte[0]);
        }
        return bytes.toByteArray();
    }

    /**
     * Each entry is closed before the next putNextEntry.
     */
    private static void put(ZipOutputStream zip, String name, byte[] content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }

    /** The unit files that unit/UnitProviderTest reads. */
    private static InputStream resource(String name) {
        // An absolute path, so the lookup does not depend on PracticeRun's package.
        return PracticeRun.class.getResourceAsStream("/com/velbetec/speechtrainer/unit/" + name);
    }
}
