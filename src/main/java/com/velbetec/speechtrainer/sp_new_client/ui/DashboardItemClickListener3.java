/*
 * Routes dashboard menu taps. The tapped row's MenuItem is fetched from the adapter, and then
 * either its own click listener runs or its intent starts an activity from the dashboard.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;
import android.widget.AdapterView;

import com.velbetec.speechtrainer.sp_new_client.ui.adapters.AbstractMenuAdapter;

class DashboardItemClickListener3 implements AdapterView.OnItemClickListener {
	final SpDashboardUiActivity activity;

	DashboardItemClickListener3(SpDashboardUiActivity activity) {
		super();
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		AbstractMenuAdapter.MenuItem item =(AbstractMenuAdapter.MenuItem)adapterView.getAdapter().getItem(position);
		// A click listener wins over an intent when both are set; an item with neither does
		// nothing.
		if (item.clickListener != null) {
			item.clickListener.onClick(view);
		} else if (item.intent != null) {
			activity.startActivity(item.intent);
		}
	}
}
