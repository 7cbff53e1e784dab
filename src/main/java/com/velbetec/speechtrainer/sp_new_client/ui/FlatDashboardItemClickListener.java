/*
 * Handles a tap on a flat-dashboard menu row without acting on the item directly. It looks up the
 * MenuItem at the tapped position and registers a SlidingMenuClosedListener that carries the item
 * and the tapped view. This ties the item's action to the sliding menu's closed event rather than
 * to the tap itself.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;
import android.widget.AdapterView;

import com.velbetec.speechtrainer.sp_new_client.ui.adapters.AbstractMenuAdapter;

class FlatDashboardItemClickListener implements AdapterView.OnItemClickListener {

    final SpDashboardFlatUiActivity activity;

    FlatDashboardItemClickListener(final SpDashboardFlatUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final AbstractMenuAdapter.MenuItem item = (AbstractMenuAdapter.MenuItem) parent.getAdapter().getItem(position);
        this.activity.slidingMenu.setOnClosedListener(new SlidingMenuClosedListener(this, item, view));
        this.activity.slidingMenu.c();
    }

}
