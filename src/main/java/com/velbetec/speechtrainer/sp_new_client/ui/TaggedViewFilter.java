/*
 * Predicate that accepts only views tagged with a UnitViewHolder, the tag the catalog click
 * listeners cast to; a null tag fails instanceof and is rejected.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

import com.velbetec.speechtrainer.sp_new_client.ui.CatalogFragment.CatalogAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.CatalogFragment.UnitViewHolder;

import app.util.Predicate;

class TaggedViewFilter implements Predicate<View> {
    TaggedViewFilter(CatalogAdapter catalogAdapter) {
        this.owner = catalogAdapter;
    }

    final CatalogAdapter owner;

    @Override
    public boolean test(View view) {
        return view.getTag() instanceof UnitViewHolder;
    }
}
