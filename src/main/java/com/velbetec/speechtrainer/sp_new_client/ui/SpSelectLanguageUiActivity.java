/*
 * Shows the list of translation languages and marks the one currently set. On each resume it reads
 * the is_after_login extra and rebuilds the list: a "no translation" entry, followed by the speech
 * engine's supported languages minus "en". It then fills the list view and a header naming the
 * target language. Choices go to LanguageSelectedListener. An InitThread is started once in
 * onCreate, and its failure callback is ignored.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.velbetec.speechtrainer.InitThread;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.LanguageAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpSelectLanguageUiActivity extends SpUiActivityBase implements InitThread.InitHost {
	/** Class log tag. */
	private final String logTag = "SpSelectLanguageUiActivity";

	// Screen flow extras
	boolean isAfterLogin;
	// List of the supported languages
	List<String> languages;
	// Currently selected translation language
	String translationLanguage;
	// the language listAdapter
	LanguageAdapter languageAdapter;
	// UI
	private ListView languagesList;
	private InitThread initThread;
	private String currentLanguage;

	CustomTextView translateToText;

	/**
	 * The no-translation label sits at position 0; remove("en") drops only its first occurrence.
	 */
	private void loadLanguages() {
		currentLanguage = TrainerApplication.getSettings().getLocale();

		languages = new ArrayList<String>();
		languages.add(getString(StringResources.no_translation));
		languages.addAll(TrainerApplication.getSpeechEngine().getSupportedLanguages());
		if (languages.contains("en")) {
			languages.remove("en");
		}

		languageAdapter = new LanguageAdapter(this, LayoutRes.language_list_item, ViewIds.language, languages);

	}

	private void setupViews() {
		languagesList = (ListView) findViewById(ViewIds.languages_list);
		languagesList.setAdapter(languageAdapter);

		translateToText = (CustomTextView) findViewById(ViewIds.translate_to_text);

		// After login, the back button is hidden and also made unclickable.
		if (isAfterLogin) {
			findViewById(ViewIds.back).setVisibility(View.INVISIBLE);
			findViewById(ViewIds.back).setClickable(false);
		}

		// If we have a configured language, then...
		if (currentLanguage != null) {
			String currentLanguageCode = currentLanguage;
			String currentLanguageArea = "";

			// Example: "zh-Hans" becomes Locale("zh", "CN"); any other code is used as the
			// language with an empty country.
			if (currentLanguageCode.equalsIgnoreCase("zh-Hans")) {
				currentLanguageCode = "zh";
				currentLanguageArea = "CN";
			}

			Locale locale = new Locale(currentLanguageCode, currentLanguageArea);
			// The name appears in the language itself, because getDisplayName is given that same
			// locale.
			String localizedName = getString(StringResources.translate_to) + " " + locale.getDisplayName(locale);
			translateToText.setText(localizedName);

			// English checks the no-translation row with setItemChecked, while other languages set
			// the adapter's selectedPosition and refresh it; a code not found in the list leaves
			// nothing selected.
			if (currentLanguage.equals("en")) {
				// Highlight the "no translation" language by default.
				int pos = languages.indexOf(getString(StringResources.no_translation));

				if (pos >= 0)
					languagesList.setItemChecked(pos, true);
			} else {
				// Highlight the configured language.
				int pos = languages.indexOf(currentLanguage);

				if (pos >= 0) {
					languageAdapter.selectedPosition = pos;
					languageAdapter.notifyDataSetChanged();
				}
			}
		} else {
			String localizedName = getString(StringResources.translate_to) + " " + getString(StringResources.no_translation);
			translateToText.setText(localizedName);
		}

		languagesList.setOnItemClickListener(new LanguageSelectedListener(this));
	}

	@Override
	protected String getScreenName() {
		return "Language Selection Screen";
	}

	@Override
	protected int getLayoutResId() {
		return LayoutRes.translation_layout;
	}

	@Override
	protected String getLogTag() {
		return SpSelectLanguageUiActivity.class.getName();
	}

	@Override
	protected int getResultRequestCode() {
		// Calls nextRequestCode on every call, so unlike the quiz screen the code is not fixed.
		return nextRequestCode();
	}

	@Override
	public void onInitFailed() {
		// ignore
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initThread = new InitThread(this);
		// The init work runs on its own thread, off the UI thread.
		this.initThread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = getIntent();

		// Defaults to false when there is no intent or no such extra.
		if (intent != null)
			isAfterLogin = intent.getBooleanExtra("is_after_login", false);
		else
			isAfterLogin = false;

		// Runs on every resume, so list and selection follow the current settings. loadLanguages
		// must come first because setupViews reads currentLanguage, languages and languageAdapter.
		loadLanguages();
		setupViews();
	}
}
