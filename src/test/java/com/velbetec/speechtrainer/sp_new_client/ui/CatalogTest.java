/*
 * Opens the catalog screen for the EVERYDAY category and checks how its unit rows look and
 * respond. Row 1 must be the free unit, with a visible side banner and the arrow icon, and row 2
 * the locked one, with an invisible banner and the lock icon. Touching the locked row only sets a
 * message, while touching the free row leads to that unit being downloaded, which GuestRun.await
 * polls for. Both material variants are then checked for the category title and numbered unit
 * names through DashboardTest.texts. Finally, recreating the activity must leave exactly one
 * CatalogFragment and three list rows.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.ExampleCatalog;
import com.velbetec.speechtrainer.sp_new_client.StartApp;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.unit.UnitProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 9: a category's catalog shows its free unit open and the unit behind the licence locked. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CatalogTest {

    @Test
    public void catalogShowsFreeAndLockedUnitsAndOnlyTheFreeOneDownloads() throws Exception {
        GuestRun run = GuestRun.start();
        // The same intent is reused for both material variants below, so all three screens show
        // the same category.
        Intent everyday = new Intent().putExtra("type", "SpeakV3")
                .putExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", ExampleCatalog.EVERYDAY);
        ActivityController<SpCategoryCatalogUiActivity> controller =
                Robolectric.buildActivity(SpCategoryCatalogUiActivity.class, everyday).setup();
        SpCategoryCatalogUiActivity catalog = controller.get();
        ListView units = catalog.findViewById(ViewIds.unit_list);
        // Child 0 is not checked; the rows under test sit at positions 1 and 2, and the recreate
        // check expects three children in all.
        View free = units.getChildAt(1), locked = units.getChildAt(2);
        assertEquals("Greetings", ((TextView) free.findViewById(ViewIds.unit_name)).getText().toString());
        assertEquals(View.VISIBLE, free.findViewById(ViewIds.unit_side_banner).getVisibility());
        assertEquals(DrawableResourceIds.catalogue_ic_arrow, imageOf(free));
        assertEquals("Small talk", ((TextView) locked.findViewById(ViewIds.unit_name)).getText().toString());
        assertEquals(View.INVISIBLE, locked.findViewById(ViewIds.unit_side_banner).getVisibility());
        assertEquals(DrawableResourceIds.catalogue_ic_locked_unit, imageOf(locked));

        // The locked row's indicator text is asserted straight after the touch, with no wait.
        StartApp.touch(locked, 1);
        assertEquals("Complete the previous level first",
                ((TextView) locked.findViewById(ViewIds.unit_download_indicator)).getText().toString());
        StartApp.touch(free, 1);
        // Checked after both touches, so neither of them may have started a download of the locked
        // unit.
        assertFalse(UnitProvider.getInstance().isDownloading(ExampleCatalog.SMALL_TALK));
        // await polls the condition until it holds or the limit of 20 runs out, then returns
        // false, so assertTrue fails with this message.
        assertTrue("the free unit was not downloaded", GuestRun.await(
                () -> UnitProvider.getInstance().getUnit(ExampleCatalog.GREETINGS).isDownloaded(), 20));

        for (Class<? extends SpUiActivityBase> material : List.of(SpCategoryCatalogMaterialUiActivity.class,
                SpCategoryCatalogMaterialUiActivityBU.class)) {
            // containsAll ignores order and extra entries, so a material screen passes as long as
            // the title and the "1." and "2." numbered names appear somewhere in its view tree.
            assertTrue(DashboardTest.texts(Robolectric.buildActivity(material, everyday).setup().get())
                    .containsAll(List.of("Everyday English", "1.Greetings", "2.Small talk")));
        }

        // Recreated from its saved state, as on a rotation, the screen is set up again with one catalog.
        controller.recreate();
        // Counting CatalogFragment instances in the recreated activity catches a second catalog
        // fragment added on top of the restored one.
        assertEquals(1, controller.get().getFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof CatalogFragment).count());
        assertEquals(3, ((ListView) controller.get().findViewById(ViewIds.unit_list)).getChildCount());
    }

    private static int imageOf(View row) {
        // Compares icons by the resource id their drawable was created from, read through the
        // Robolectric shadow.
        return shadowOf(((ImageView) row.findViewById(ViewIds.unit_status)).getDrawable()).getCreatedFromResId();
    }
}
