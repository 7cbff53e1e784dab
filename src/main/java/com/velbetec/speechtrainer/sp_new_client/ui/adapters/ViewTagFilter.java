package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.view.View;

import app.util.Predicate;

/**
 * Matches views tagged with a unit view holder.
 */
class ViewTagFilter implements Predicate<View> {

	final UnitListAdapter.UnitViewHolder holder;

	ViewTagFilter(UnitListAdapter.UnitViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public boolean test(View what) {
		// Matches only the view tagged with the UnitViewHolder this filter holds.
		return what.getTag() == holder;
	}

}
