/*
 * Second splash page: shows a fixed caption with one word set in a bold font.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTypefaceSpan;

public class SplashSecondFragment extends Fragment {
	private CustomTextView textView;

	public static SplashSecondFragment newInstance() {
		return new SplashSecondFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.splash_second_screen,
				container, false);
		textView = (CustomTextView) view.findViewById(ViewIds.text);
		SpannableString spannable = new SpannableString("100'S OF VIDEO LESSONS");
		// Read from assets each time the view is created, not through TypefaceCache.
		Typeface boldFont = Typeface.createFromAsset(view.getContext()
				.getAssets(), "fonts/opensansbold.ttf");
		// Indexes 9 to 14 cover "VIDEO" in "100'S OF VIDEO LESSONS": V is at 9 and the end index
		// 14 is the following space, which is excluded. Changing the text means recounting both
		// indexes.
		spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 9, 14,
				0);
		// Applies the bold font file over the same range as the style span. EXCLUSIVE_INCLUSIVE
		// extends the span to text inserted at the end of the range.
		spannable.setSpan(new CustomTypefaceSpan("", boldFont), 9, 14,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		textView.setText(spannable);
		return view;
	}
}
