/*
 * Shows the details block and hides the edit block of the profile activity it was built with. The
 * contents of the fields are left unchanged.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.view.View;
import android.widget.RelativeLayout;

class EditClickListener implements View.OnClickListener {

	final SpUserProfileMaterialUiActivity activity;

	EditClickListener(SpUserProfileMaterialUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View V) {
		RelativeLayout detailsBlock = activity.detailsBlock;
		RelativeLayout editDetailsBlock = activity.editDetailsBlock;
		detailsBlock.setVisibility(View.VISIBLE);
		editDetailsBlock.setVisibility(View.GONE);
	}
}
