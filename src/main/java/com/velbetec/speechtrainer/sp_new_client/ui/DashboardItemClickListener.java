/*
 * Dispatches a tap on a dashboard menu row, and the adapter's MenuItem at the tapped position
 * decides what happens.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velbetec.speechtrainer.sp_new_client.ui.adapters.AbstractMenuAdapter;

class DashboardItemClickListener implements AdapterView.OnItemClickListener {

    final SpDashboardMaterialUiActivity activity;

    DashboardItemClickListener(final SpDashboardMaterialUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The adapter must return AbstractMenuAdapter.MenuItem objects, or this cast throws
        // ClassCastException.
        final AbstractMenuAdapter.MenuItem item = (AbstractMenuAdapter.MenuItem) parent.getAdapter().getItem(position);
        final View.OnClickListener clickListener = item.clickListener;
        // A click listener takes precedence over the item's intent, which is started only when
        // there is no listener. An item with neither does nothing.
        if (clickListener != null) {
            clickListener.onClick(view);
        } else {
            final Intent intent = item.intent;
            if (intent != null) {
                this.activity.startActivity(intent);
            }
        }
    }

}
