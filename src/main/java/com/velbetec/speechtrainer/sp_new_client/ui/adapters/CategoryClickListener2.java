/*
 * Forwards a click on a pager page to the owning UnitPagerAdapter's openUnit, passing along the
 * category and unit that were captured when the listener was built.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.view.View;

import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.builders.Category;

class CategoryClickListener2 implements View.OnClickListener {
    final UnitPagerAdapter adapter;
    final Category category;
    final Unit unit;

    CategoryClickListener2(UnitPagerAdapter adapter, Category category, Unit unit) {
        this.adapter = adapter;
        this.category = category;
        this.unit = unit;
    }

    @Override
    public void onClick(View v) {
        adapter.openUnit(category, unit);
    }
}
