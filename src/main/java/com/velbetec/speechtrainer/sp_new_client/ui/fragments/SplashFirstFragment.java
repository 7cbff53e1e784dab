/*
 * First splash page, with an optional animated progress indicator chosen by a boolean the caller
 * passes to newInstance.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;

public class SplashFirstFragment extends Fragment {
	public static SplashFirstFragment newInstance(boolean showAnimation) {
		SplashFirstFragment fragment = new SplashFirstFragment();
		Bundle args = new Bundle();
		// Kept in the arguments so the choice is still there when the system recreates the
		// fragment. Creating the fragment without newInstance leaves no arguments for onCreateView
		// to read.
		args.putBoolean("SHOW_ANIMATION", showAnimation);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.splash_first_screen, container,
				false);


		if (getArguments().getBoolean("SHOW_ANIMATION")) {
			// The splash_progress image's background must be an AnimationDrawable for this cast;
			// starting it runs the frames.
			AnimationDrawable progressAnimation = (AnimationDrawable) ((ImageView) view
					.findViewById(ViewIds.splash_progress)).getBackground();

			progressAnimation.start();
		} else {
			TextView progressText = (CustomTextView) view
					.findViewById(ViewIds.progress_text);
			ImageView progressIcon = (ImageView) view
					.findViewById(ViewIds.splash_progress);

			// Without animation, both the progress text and the icon are removed from the layout,
			// not just hidden.
			progressText.setVisibility(View.GONE);
			progressIcon.setVisibility(View.GONE);
		}


		return view;
	}
}
