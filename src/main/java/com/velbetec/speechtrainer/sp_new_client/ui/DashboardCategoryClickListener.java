/*
 * Each instance holds the Category it was built for. When its view is clicked, it passes that
 * category to the activity's openCategory.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

import com.velbetec.speechtrainer.unit.builders.Category;

class DashboardCategoryClickListener implements View.OnClickListener {
    final SpDashboardMaterialUiActivityBU activity;
    final Category category;

    DashboardCategoryClickListener(SpDashboardMaterialUiActivityBU activity, Category category) {
        this.activity = activity;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        this.activity.openCategory(this.category);
    }
}
