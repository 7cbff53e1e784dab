package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.view.View;

import com.velbetec.speechtrainer.sp_new_client.units.UnitDeletionHelper;

/**
 * Passes the holder's unit, the adapter's activity and load callback to a {@link UnitDeletionHelper}.
 */
class ItemLaunchClickListener implements View.OnClickListener {

	final UnitListAdapter.UnitViewHolder holder;

	ItemLaunchClickListener(UnitListAdapter.UnitViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View button) {
		// Clicking starts unit deletion, passing the adapter's load callback so the list can
		// refresh afterwards.
		new UnitDeletionHelper().deleteUnit(holder.unit, holder.adapter.activity,
				holder.adapter.resultCallback);
	}

}
