/*
 * Third splash page: sets a fixed two-line caption on its text view.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;

public class SplashThirdFragment extends Fragment {
	private CustomTextView textView;

	public static SplashThirdFragment newInstance() {
		return new SplashThirdFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.splash_third_screen,
				container, false);
		textView = (CustomTextView) view.findViewById(ViewIds.text);
		// fromHtml turns the <BR> tag into a line break, giving "TAKE FUN QUIZZES," on the first
		// line and "TEST YOUR ENGLISH SKILLS" on the second.
		Spanned html = Html.fromHtml("TAKE FUN QUIZZES," + "<BR>"
				+ "TEST YOUR ENGLISH SKILLS");
		textView.setText(html);
		return view;
	}
}
