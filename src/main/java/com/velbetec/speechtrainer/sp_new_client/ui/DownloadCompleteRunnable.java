/*
 * Marks a finished unit download in the catalog list. It refreshes all rows, turns the unit's
 * visible row into a full green bar labelled complete, queues another redraw and plays a
 * completion sound.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;

import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;

class DownloadCompleteRunnable implements Runnable {
	final CatalogFragment outer;
	final long id;

	DownloadCompleteRunnable(CatalogFragment catalogFragment, long id) {
		this.outer = catalogFragment;
		this.id = id;
	}

	public void run() {
		Unit unit = UnitProvider.getInstance().getUnit(this.id);
		outer.unitList.invalidateViews();
		// position of the unit's row among the list's visible children
		int childIndex = (outer.units.indexOf(unit) - (outer.unitList.getFirstVisiblePosition() - outer.unitList.getHeaderViewsCount())) + 1;
		// Rows scrolled off screen fail this range check and get only the generic redraw above.
		if (childIndex > 0 && childIndex < outer.unitList.getChildCount()) {
			CatalogFragment.UnitViewHolder holder = (CatalogFragment.UnitViewHolder) outer.unitList.getChildAt(childIndex).getTag();
			holder.downloadProgress.getProgressDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
			holder.downloadProgress.setProgress(100);
			holder.downloadProgress.setVisibility(View.VISIBLE);
			holder.downloadIndicator.setText(StringResources.complete);
			new Handler().post(new ProgressInvalidateRunnable(this));
		}
		((SpUiActivityBase) outer.getActivity()).playSoundOnce(R.raw.download_complete);
	}

}
