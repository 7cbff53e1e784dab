/*
 * List item handler for the shop screen. The tapped position picks both the fragment to show and
 * the selected category from the activity's two parallel lists, then the banner fragment is
 * toggled.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;
import android.widget.AdapterView;


class ShopItemClickListener implements AdapterView.OnItemClickListener
{
    final SpShopMaterialUiActivityBU activity;

    ShopItemClickListener(SpShopMaterialUiActivityBU activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // pos indexes both lists, so they must share order and length. A position past the end of
        // either list makes get throw.
        this.activity.currentFragment = this.activity.fragments.get(pos);
        this.activity.selectedCategory = this.activity.categories.get(pos);
        // Runs only after both fields are set, so the toggle sees the new fragment and category.
        this.activity.toggleBannerFragment();
    }
}
