package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.velbetec.speechtrainer.util.NetworkHelper;

/**
 * Global layout listener that removes itself, then either records the root view height
 * or reapplies the recorded height to the root view.
 */
class ImageHeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final UnitListAdapter.UnitViewHolder holder;

	ImageHeightLayoutListener(UnitListAdapter.UnitViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onGlobalLayout() {
		// Removed first so that the setLayoutParams below does not trigger this listener again in
		// a loop.
		NetworkHelper.removeLayoutListener(holder.rootView, this);
		// -1 means no height is recorded yet. The first layout stores the height in rowHeight,
		// and later layouts pin the root to it.
		if (holder.rowHeight == -1) {
			holder.rowHeight = holder.rootView.getHeight();
		} else {
			final ViewGroup.LayoutParams lp = holder.rootView.getLayoutParams();
			if (lp.height != holder.rowHeight) {
				lp.height = holder.rowHeight;
				holder.rootView.setLayoutParams(lp);
			}
		}
	}

}
