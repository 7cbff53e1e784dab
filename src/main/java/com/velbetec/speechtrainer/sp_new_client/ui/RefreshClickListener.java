/*
 * Click handler that calls its catalog activity's toggleBottomBanner, passing false on every tap.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    RefreshClickListener(SpCategoryCatalogMaterialUiActivityBU activity) {
        owner = activity;
    }

    final SpCategoryCatalogMaterialUiActivityBU owner;

    @Override
    public void onClick(View view) {
        owner.toggleBottomBanner(false);
    }
}
