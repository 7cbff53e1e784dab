/*
 * Reuses SpMainActivity, overriding only the layout resource id, which it sets to this package's
 * splash_layout.
 */
package com.velbetec.speechtrainer.spec.main;

import com.velbetec.speechtrainer.sp_new_client.main.SpMainActivity;
import com.velbetec.speechtrainer.spec.R;

public class SpEcMainActivity extends SpMainActivity {

	@Override
	protected int getLayoutResId() {
		return R.layout.splash_layout;
	}

}
