/*
 * Opens the first unit of the catalog, waits for the unit menu's download to end and lets the menu
 * count its progress to the end. Its first tile then starts the preview. Two preview screens,
 * Material and plain, are built from the same intent, and a model speaker screen is built for step
 * 0. For each one, played fetches the URI handed to its VideoView from the local server and
 * returns the body it serves. The Material and plain previews must receive the listening video,
 * and the model speaker the file for its step.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.VideoView;

import com.velbetec.speechtrainer.session.LiveSession;
import com.velbetec.speechtrainer.sp_new_client.ExampleCatalog;
import com.velbetec.speechtrainer.sp_new_client.StartApp;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.velbetec.speechtrainer.sp_new_client.ui.unit_menu.SpUnitMenuMaterialUiActivity;
import com.velbetec.speechtrainer.unit.UnitInfo;
import com.velbetec.speechtrainer.unit.UnitProvider;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Job 11: the unit preview and the model speaker play the unit's videos, which are stored
 * encrypted, through the local file server, which hands them out decrypted.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UnitPreviewTest {

    @Test
    public void previewAndModelSpeakerPlayVideosServedDecrypted() throws Exception {
        GuestRun run = GuestRun.start();
        Activity catalog = run.open(GuestRun.stage("catalog", ExampleCatalog.EVERYDAY)
                .setClass(run.app, SpCategoryCatalogMaterialUiActivity.class), SpCategoryCatalogMaterialUiActivity.class);
        // Touches the first unit row; the unit menu is the activity this starts.
        StartApp.touch(((ListView) catalog.findViewById(ViewIds.units_list)).getChildAt(0), 1);
        Activity menu = run.open(run.nextStarted(), SpUnitMenuMaterialUiActivity.class);
        TableLayout tiles = menu.findViewById(ViewIds.unit_tiles);
        // Waits, up to a limit of 30, until the unit is downloaded and no download of it is still
        // running.
        GuestRun.await(() -> UnitProvider.getInstance().getUnit(ExampleCatalog.GREETINGS).isDownloaded()
                && !UnitProvider.getInstance().isDownloading(ExampleCatalog.GREETINGS), 30);
        // The menu counts the progress up to 100 before it shows the tiles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));

        // Tile "0" is the one that starts the preview.
        tiles.findViewWithTag("0").performClick();
        Intent preview = run.nextStarted();
        assertEquals(SpUnitPreviewMaterialUiActivity.class.getName(), preview.getComponent().getClassName());
        assertArrayEquals(ExampleCatalog.LISTEN_VIDEO, played(run.open(preview, SpUnitPreviewMaterialUiActivity.class)));

        // The plain preview is built from the same intent and also gets window focus before its
        // player is read.
        SpUnitPreviewUiActivity plain = Robolectric.buildActivity(SpUnitPreviewUiActivity.class, preview).setup()
                .windowFocusChanged(true).get();
        assertArrayEquals(ExampleCatalog.LISTEN_VIDEO, played(plain));

        LessonUnit lesson = (LessonUnit) UnitProvider.getInstance().getUnitData(ExampleCatalog.GREETINGS);
        LiveSession.instance = new LiveSession(lesson);
        // Seeds a score for the first step, so the model speaker has an answered step to play at
        // index 0.
        LiveSession.instance.addScore(new UnitInfo(lesson.deviceTree.roots[0], lesson.deviceTree.roots[0].userOptions[0], 2, null, false));
        Activity speaker = Robolectric.buildActivity(SpModelSpeakerVideoUiActivity.class,
                new Intent(preview).putExtra("com.velbetec.speechtrainer.sp.STEP_INDEX_EXTRA", 0)).setup().get();
        assertEquals("o1.mp4 of a unit", new String(played(speaker), "UTF-8"));
    }

    /** What the local file server hands out for the video the screen's player was given. */
    private static byte[] played(Activity screen) throws Exception {
        // The model speaker holds its player in the full-screen view; the previews use the regular
        // video view.
        VideoView video = screen.findViewById(screen instanceof SpModelSpeakerVideoUiActivity
                ? ViewIds.full_screen_video : ViewIds.video_view);
        String uri = shadowOf(video).getVideoURIString();
        assertTrue(uri, uri.startsWith("http://127.0.0.1:"));
        // Fetches the whole body over HTTP; try-with-resources closes the stream even when the
        // read fails.
        try (InputStream in = new URL(uri).openStream()) {
            return in.readAllBytes();
        }
    }
}
