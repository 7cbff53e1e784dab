/*
 * Lets the user pick a translation language, or none, from the languages the stats tracker reports
 * as supported. English is dropped from the list and represented by the no-translation entry,
 * which is appended once, and the stored locale decides which row starts checked. The adapter
 * draws each row with the language's name in that language and a flag looked up by name. It also
 * handles taps by storing the choice in settings, logging it and closing the screen.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;

import app.tracking.event.Event;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpLanguageSelectionUiActivity extends SpUiActivityBase {

  /**
   * Public and non-final, assigned once at class initialisation.
   */
  public static int requestCode = nextRequestCode();
  private LanguageAdapter languageAdapter;
  private ListView languageList;

  @Override
  protected String getScreenName() {
    return "Translation Selection";
  }

  @Override
  protected int getLayoutResId () {
    return LayoutRes.language_selection;
  }

  @Override
  protected String getLogTag () {
    return SpLanguageSelectionUiActivity.class.getName();
  }

  @Override
  protected int getResultRequestCode () {
    return requestCode;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    languageList = (ListView) findViewById(ViewIds.lang_list);
    List<String> langs = TrainerApplication.getStatsTracker().getSupportedLanguages();
    // English is removed before copying because the no-translation row stands in for it.
    if (langs.contains("en")) langs.remove("en");
    List<String> languages = new ArrayList<String>(langs);

    // Added only if the list does not already contain that text, so it appears once.
    if (!languages.contains(getString(StringResources.no_translation)))
      languages.add(getString(StringResources.no_translation));

    languageAdapter = new LanguageAdapter(this, LayoutRes.language_selection_item, ViewIds.lang_name, languages);
    languageList.setAdapter(languageAdapter);
    languageList.setOnItemClickListener(languageAdapter);

    // set current checked item
    String language = TrainerApplication.getSettings().getLocale();
    // A stored "en" checks the no-translation row and any other locale checks its own row; a null
    // locale or one not in the list leaves nothing checked.
    if (language != null) {
      int position;
      if ("en".equals(language)) {
        position = languages.indexOf(getString(StringResources.no_translation));
        if (position >= 0) languageList.setItemChecked(position, true);
      }
      else {
        position = languages.indexOf(language);
        if (position >= 0) languageList.setItemChecked(position, true);
      }
    }

    Button close = (Button) findViewById(ViewIds.cancel);
    close.setOnClickListener(new LanguageCloseClickListener(this));
  }

  private class LanguageAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {

    public LanguageAdapter(Context context, int resource, int textViewResourceId,
        List<String> objects) {
      super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      // The base adapter first fills lang_name with the raw item text; for real languages that
      // text is replaced below.
      View result = super.getView(position, convertView, parent);

      ImageView image  = (ImageView) result.findViewById(ViewIds.lang_flag);
      TextView  text   = (TextView)  result.findViewById(ViewIds.lang_name);
      String    locale = getItem(position);
      int       id     = 0;

      // The raw code is kept as the row's tag because onItemClick reads the selection from the
      // tag, not from the displayed name.
      result.setTag(locale);

      if (!locale.equals(getApplicationContext().getString(StringResources.no_translation))) {
        String lang;
        String country;
        // "zh-Hans" is not a plain language code, so it becomes language zh with country CN; other
        // codes become the language with no country, e.g. "fr" is shown by its own display name in
        // French.
        if (locale.equalsIgnoreCase("zh-Hans")) {
          lang = "zh";
          country = "CN";
        } else {
          lang = locale;
          country = "";
        }
        Locale loc = new Locale(lang, country);

        text.setText(loc.getDisplayName(loc));
        
        // The flag name is derived from the code, e.g. "zh-Hans" gives
        // translation_dialog_flags_zh_hans; getIdentifier returns 0 when no drawable has that
        // name.
        String flagName = "translation_dialog_flags_".concat(locale.toLowerCase(Locale.US).replace('-', '_'));
        id = SpLanguageSelectionUiActivity.this.getResources().getIdentifier(flagName, "drawable", SpLanguageSelectionUiActivity.this.getPackageName());
      }
      else {
        id = DrawableResourceIds.translation_dialog_flags_en;
      }
      image.setImageResource(id);

      return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
        int position, long id) {

      // Clearing first leaves only the tapped row checked.
      languageList.clearChoices();
      languageList.setItemChecked(position, true);

      String selectedLanguage = (String) view.getTag();
      Logger.info(getLogTag(), "Selected language: %s", selectedLanguage);

      // No translation is stored as a null locale and logged under a fixed "No Translation" label
      // instead of the localised row text.
      if (selectedLanguage.equals(getString(StringResources.no_translation))){
        TrainerApplication.getSettings().setLocale(null);
        TrainerApplication.getAnalyticsTracker().logMisc(Event.MiscSelectedLanguage, "No Translation", null);
      } else {
        TrainerApplication.getAnalyticsTracker().logMisc(Event.MiscSelectedLanguage, selectedLanguage, null);
        TrainerApplication.getSettings().setLocale(selectedLanguage);
      }
      // The screen closes right after any choice.
      finish();
    }
  }
}
