/*
 * Leaves edit mode on click by showing the details block and removing the edit block with GONE,
 * without clearing anything typed into the edit fields.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.view.View;

class MaterialCancelClickListener implements View.OnClickListener {
	
	final SpUserProfileMaterialUiActivityBU activity;

	MaterialCancelClickListener(SpUserProfileMaterialUiActivityBU activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		activity.detailsBlock.setVisibility(View.VISIBLE);
		activity.editDetailsBlock.setVisibility(View.GONE);
	}

}
