/*
 * Minimal activity that only sets the test_feature_activity layout when it is created.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.app.Activity;
import android.os.Bundle;

import com.velbetec.speechtrainer.sp_new_client.LayoutRes;

public class TestFeatureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.test_feature_activity);
	}
}
