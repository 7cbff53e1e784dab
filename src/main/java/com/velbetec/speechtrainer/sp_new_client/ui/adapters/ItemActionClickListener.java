package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.view.View;

/**
 * Action button click listener. Forwards the holder's unit and position to the adapter.
 */
class ItemActionClickListener implements View.OnClickListener {

	final UnitListAdapter.UnitViewHolder holder;

	ItemActionClickListener(UnitListAdapter.UnitViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View button) {
		// Uses the holder's position as it is at click time, so the holder must be rebound when
		// its row is recycled.
		holder.adapter.onUnitClicked(holder.unit, holder.position);
	}

}
