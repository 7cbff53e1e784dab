/*
 * Forwards a tap on a catalog row to the fragment's onUnitClicked with the UnitViewHolder stored
 * in the view's tag; any other tag type makes the cast throw.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

import com.velbetec.speechtrainer.sp_new_client.ui.CatalogFragment.CatalogAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.CatalogFragment.UnitViewHolder;

class TagClickListener implements View.OnClickListener {
    TagClickListener(CatalogAdapter catalogAdapter) {
        this.owner = catalogAdapter;
    }

    final CatalogAdapter owner;

    @Override
    public void onClick(View view) {
        owner.fragment.onUnitClicked((UnitViewHolder) view.getTag());
    }
}
