/*
 * Click handler that captures a Category when it is built and, on a tap, passes it to the
 * dashboard activity's openCategory. The category is fixed per instance, so each category view
 * needs its own listener.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

import com.velbetec.speechtrainer.unit.builders.Category;

class CategoryClickListener implements View.OnClickListener {

    final SpDashboardMaterialUiActivity activity;
    final Category category;

    CategoryClickListener(final SpDashboardMaterialUiActivity activity, final Category category) {
        this.activity = activity;
        this.category = category;
    }

    @Override
    public void onClick(final View v) {
        this.activity.openCategory(this.category);
    }

}
