/*
 * Follows a unit from the catalog through its download, its deletion and a refused locked unit.
 * The Material unit menu, started from the first catalog row, downloads the unit. Meanwhile the
 * test records each progress text it sees, then lets the menu count to the end and checks the
 * tiles. The plain and BU menus are built from one intent whose target class is switched. The
 * catalog's delete confirmation must remove the unit's directory. A second unit opened in the menu
 * must end in an error dialog with its tiles left invisible.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velbetec.speechtrainer.sp_new_client.ExampleCatalog;
import com.velbetec.speechtrainer.sp_new_client.StartApp;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.GuestRun;
import com.velbetec.speechtrainer.sp_new_client.ui.SpCategoryCatalogMaterialUiActivity;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 10: a unit opened from the catalog is downloaded by the unit menu, which counts the progress
 * up and then shows the level tiles (the other unit menus show them as well); the catalog deletes it
 * again. A unit behind the licence is refused by the LMS.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UnitMenuTest {

    @Test
    public void unitMenuDownloadsAFreeUnitWithProgressTheCatalogDeletesItAndALockedUnitIsRefused() throws Exception {
        GuestRun run = GuestRun.start();
        SpCategoryCatalogMaterialUiActivity catalog = run.open(GuestRun.stage("catalog", ExampleCatalog.EVERYDAY)
                .setClass(run.app, SpCategoryCatalogMaterialUiActivity.class), SpCategoryCatalogMaterialUiActivity.class);
        ListView units = catalog.findViewById(ViewIds.units_list);
        StartApp.touch(units.getChildAt(0), 1);
        SpUnitMenuMaterialUiActivity menu = run.open(run.nextStarted(), SpUnitMenuMaterialUiActivity.class);

        Unit greetings = UnitProvider.getInstance().getUnit(ExampleCatalog.GREETINGS);
        TextView progress = menu.findViewById(ViewIds.unit_download_progress_text);
        // Keeps each distinct progress text once, in the order first seen, so the failure message
        // shows the sequence.
        Set<String> shown = new LinkedHashSet<>();
        // Samples the progress text on every poll, up to a limit of 20, until both the unit and
        // the menu report the download done.
        GuestRun.await(() -> {
            shown.add(progress.getText().toString());
            return greetings.isDownloaded() && menu.isDownloaded;
        }, 20);
        // Gives the menu 40 seconds of looper time to finish counting up and reveal the tiles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // The pattern matches 1% through 99% but not 0% or 100%, so a value counted up from the
        // start must have been seen.
        assertTrue("no progress counted up: " + shown, shown.stream().anyMatch(text -> text.matches("[1-9][0-9]?%")));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, menu.tilesLayout.getVisibility());
        // Only the first level is open to a new guest: tile "1" is enabled and tile "2" is not.
        assertTrue(menu.tilesLayout.findViewWithTag("1").isEnabled());
        assertFalse(menu.tilesLayout.findViewWithTag("2").isEnabled());

        // setClass changes this one intent, so the plain and BU menus below get the same extras
        // with a different target class.
        Intent opened = GuestRun.stage("unitMenu", ExampleCatalog.EVERYDAY)
                .putExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", ExampleCatalog.GREETINGS);
        SpUnitMenuUiActivity plain = Robolectric.buildActivity(SpUnitMenuUiActivity.class,
                opened.setClass(run.app, SpUnitMenuUiActivity.class)).setup().get();
        assertTrue(plain.tilesLayout.findViewWithTag("1").isEnabled());
        SpUnitMenuMaterialBUUiActivity bu = Robolectric.buildActivity(SpUnitMenuMaterialBUUiActivity.class,
                opened.setClass(run.app, SpUnitMenuMaterialBUUiActivity.class)).setup().get();
        // The BU menu must show an image in its loading circle.
        assertTrue(bu.loadingCircleImage.getDrawable() != null);

        // The unit's builder asks for it once more when it is first read; that download ends too.
        GuestRun.await(() -> !UnitProvider.getInstance().isDownloading(ExampleCatalog.GREETINGS), 20);
        // The directory is captured before deletion, because the check afterwards needs the path.
        File directory = new File(greetings.getDirectory());
        // Another touch of the first row opens a confirmation; its button1 deletes the unit's
        // files.
        StartApp.touch(units.getChildAt(0), 3);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(app.dialog.ViewIds.button1).performClick();
        assertFalse(directory.exists());
        assertFalse(greetings.isDownloaded());

        // The second unit is behind the licence.
        Intent smallTalk = GuestRun.stage("unitMenu", ExampleCatalog.EVERYDAY)
                .putExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", ExampleCatalog.SMALL_TALK)
                .setClass(run.app, SpUnitMenuMaterialUiActivity.class);
        SpUnitMenuMaterialUiActivity locked = run.open(smallTalk, SpUnitMenuMaterialUiActivity.class);
        // Waits, up to a limit of 20, for an error dialog that is still showing; await's result is
        // what the assertion checks.
        assertTrue("no download error shown", GuestRun.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 20));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("The unit could not be downloaded.", ((TextView) refused.findViewById(app.dialog.ViewIds.alertTitle)).getText().toString());
        assertEquals("OK", ((TextView) refused.findViewById(app.dialog.ViewIds.button1)).getText().toString());
        assertFalse(UnitProvider.getInstance().getUnit(ExampleCatalog.SMALL_TALK).isDownloaded());
        // After the refusal the tiles are invisible, not gone, and the unit stays not downloaded.
        assertEquals(View.INVISIBLE, locked.tilesLayout.getVisibility());
    }
}
