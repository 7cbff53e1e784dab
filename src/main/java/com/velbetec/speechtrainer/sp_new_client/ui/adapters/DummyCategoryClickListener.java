/*
 * Handles a tap on the dummy category row by opening the sound selection screen, but only when the
 * category's display name equals the dummy title string that createDummyCategory sets; any other
 * name makes the tap do nothing.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ui.SpSoundsSelectionUiActivity;
import com.velbetec.speechtrainer.unit.builders.Category;

class DummyCategoryClickListener implements View.OnClickListener {
    final Category category;
    final BaseCategoryAdapter outer;

    DummyCategoryClickListener(BaseCategoryAdapter adapter, Category category) {
        this.outer = adapter;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        if (this.category.getDisplayName().equals(this.outer.activity.getString(StringResources.sounds_dummy_category_title))) {
            // The Intent is built on the application context, while the activity itself starts it.
            Intent i = new Intent(this.outer.activity.getApplicationContext(), SpSoundsSelectionUiActivity.class);

            this.outer.activity.startActivity(i);
        }
    }
}
