/*
 * Looks up the tapped row through the list's own adapter and casts it to MenuItem. The adapter
 * must therefore hold MenuItem objects, or the cast throws.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velbetec.speechtrainer.sp_new_client.ui.adapters.AbstractMenuAdapter;

/**
 *   handle event of user clicking on a menu item:
 *   runs its click listener, or else starts its intent
 *
 */
class DashboardItemClickListener2 implements AdapterView.OnItemClickListener {
    final SpDashboardMaterialUiActivityBU activity;

    DashboardItemClickListener2(SpDashboardMaterialUiActivityBU activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AbstractMenuAdapter.MenuItem item = (AbstractMenuAdapter.MenuItem) parent.getAdapter().getItem(position);
        // A click listener takes precedence over an intent, and an item with neither does nothing.
        // The listener receives the tapped row view, not the list.
        if (item.clickListener != null) {
            item.clickListener.onClick(view);
        } else if (item.intent != null) {
            this.activity.startActivity(item.intent);
        }
    }
}
