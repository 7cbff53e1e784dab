/*
 * Runs the "Main" flow until the material dashboard opens. The test checks that the dashboard's
 * first category row holds two cells, and that clicking each one starts the material catalog with
 * the EVERYDAY or TRAVEL id. The classic, flat and BU variants are built directly and checked by
 * their texts or their first row. The classic one is also destroyed to check that no
 * DashboardEventListener stays registered in FlowEngine. texts and collect gather every TextView
 * text in an activity, and CatalogTest uses them too.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.velbetec.speechtrainer.sp_new_client.ExampleCatalog;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import flow.engine.ads.FlowEngine;

/** Job 8: the dashboard and its variants show the LMS stand-in's categories and open them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DashboardTest {

    @Test
    public void dashboardsShowTheStandInsCategoriesAndOpenTheirCatalogs() throws Exception {
        GuestRun run = GuestRun.start();
        // The flow starts from the run's splash screen; the intent it fires is read with
        // run.nextStarted and turned into the dashboard activity by run.open.
        FlowEngine.getInstance().initiateFlow("Main").start(run.splash);
        SpDashboardMaterialUiActivity dashboard = run.open(run.nextStarted(), SpDashboardMaterialUiActivity.class);

        // Two categories share the first row; the shop has the second.
        TableRow categories = (TableRow) ((ViewGroup) dashboard.findViewById(ViewIds.categories_table)).getChildAt(0);
        assertEquals(2, categories.getChildCount());
        // A set, so the check passes only if the two clicks open two different category ids, in
        // either order.
        Set<Long> opened = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            categories.getChildAt(i).performClick();
            // Read right after each click, so each started intent is paired with the cell that
            // fired it.
            Intent catalog = run.nextStarted();
            assertEquals(SpCategoryCatalogMaterialUiActivity.class.getName(), catalog.getComponent().getClassName());
            opened.add(catalog.getLongExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", -1));
        }
        assertEquals(Set.of(ExampleCatalog.EVERYDAY, ExampleCatalog.TRAVEL), opened);

        ActivityController<SpDashboardUiActivity> classic = Robolectric.buildActivity(SpDashboardUiActivity.class).setup();
        // The classic layout breaks "Everyday English" over two lines, unlike the flat and
        // material dashboards.
        assertTrue(texts(classic.get()).containsAll(List.of("Everyday\nEnglish", "Travel")));
        // Closed, the classic dashboard leaves none of its listeners in the flow engine.
        classic.pause().stop().destroy();
        // FlowEngine's listeners field is private, so reflection reads it; after destroy, no entry
        // may be a DashboardEventListener.
        Field listeners = FlowEngine.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertTrue(((List<?>) listeners.get(FlowEngine.getInstance())).stream()
                .noneMatch(listener -> listener instanceof DashboardEventListener));
        assertTrue(texts(Robolectric.buildActivity(SpDashboardFlatUiActivity.class).setup().get())
                .containsAll(List.of("Everyday English", "Travel")));
        SpDashboardMaterialUiActivityBU bu = Robolectric.buildActivity(SpDashboardMaterialUiActivityBU.class).setup().get();
        // The BU variant is checked only by its first row holding two cells, as on the material
        // dashboard.
        assertEquals(2, ((ViewGroup) ((ViewGroup) bu.findViewById(ViewIds.categories_table)).getChildAt(0)).getChildCount());
    }

    /**
     * Walks the whole tree from the window's decor view depth-first, so the list holds texts in
     * child-index order, including any outside the content layout.
     */
    static List<String> texts(android.app.Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Both checks run on every view, so any view that is both a TextView and a ViewGroup adds its
     * own text before its children's.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
