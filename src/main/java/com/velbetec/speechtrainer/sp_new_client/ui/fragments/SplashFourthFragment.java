/*
 * Fourth splash page: inflates its layout and sets a fixed slogan on its text view.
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

public class SplashFourthFragment extends Fragment {
	private CustomTextView textView;

	public static SplashFourthFragment newInstance() {
		return new SplashFourthFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.splash_fourth_screen,
				container, false);
		textView = (CustomTextView) view.findViewById(ViewIds.text);
		// The text has no tags, so fromHtml returns it unchanged as a Spanned. Any markup added to
		// the literal would be rendered rather than shown.
		Spanned html = Html.fromHtml("SPEAK ENGLISH 24/7");
		textView.setText(html);
		return view;
	}
}
