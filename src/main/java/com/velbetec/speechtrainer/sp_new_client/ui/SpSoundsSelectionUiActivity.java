/*
 * Shows the categories of type "Pronounciation" in a list, bound once through a
 * CategoryListAdapter in onCreate.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.CategoryListAdapter;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.builders.Category;

import java.util.List;

public class SpSoundsSelectionUiActivity extends SpUiActivityBase {

    public static final int screenId = SpUiActivityBase.nextRequestCode();
    private ListView soundsList;

    @Override
    protected int getLayoutResId() {
        return LayoutRes.sounds_selection_layout;
    }

    @Override
    protected String getLogTag() {
        return "SpModelSpeakerVideoUiActivity";
    }

    @Override
    protected int getResultRequestCode() {
        return screenId;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The type string is passed exactly as written and has to match the category type that
        // UnitProvider holds.
        List<Category> categories = UnitProvider.getInstance().getCategoriesForType("Pronounciation");
        soundsList = (ListView) findViewById(ViewIds.sounds_category_list);
        // The adapter is built only in onCreate, so the list shows the categories present when the
        // screen is created.
        CategoryListAdapter adater = new CategoryListAdapter(this, categories, false);

        soundsList.setAdapter(adater);

    }



}
