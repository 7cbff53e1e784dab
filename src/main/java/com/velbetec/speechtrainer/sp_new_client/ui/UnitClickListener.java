package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

import com.velbetec.speechtrainer.sp_new_client.ui.CatalogFragment.CatalogAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.CatalogFragment.UnitViewHolder;

import com.velbetec.speechtrainer.sp_new_client.units.UnitDeletionHelper;
import com.velbetec.speechtrainer.unit.Unit;

/**
 * A tap deletes the unit of the tapped catalog row. The listener reads the UnitViewHolder from the
 * view's tag and passes its unit, the fragment's activity and the adapter's completion callback to
 * a fresh UnitDeletionHelper.
 */
class UnitClickListener implements View.OnClickListener {
    UnitClickListener(CatalogAdapter catalogAdapter) {
        this.owner = catalogAdapter;
    }

    final CatalogAdapter owner;

    @Override
    public void onClick(View view) {
        UnitViewHolder viewHolder = (UnitViewHolder) view.getTag();
        final Unit unit = viewHolder.unit;
        final UnitDeletionHelper deletionHelper = new UnitDeletionHelper();
        deletionHelper.deleteUnit(unit, owner.fragment.getActivity(), owner.completionCallback);
    }
}
