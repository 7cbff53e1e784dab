/*
 * Drives the form, saving each choice to AppSettings as soon as it is made and telling the view
 * what to show next. Choosing a gender stores it, updates the icons and opens the age group
 * section. Choosing an age group stores it. Then, if a locale is already saved, that locale is
 * reused and save is offered; if not, the language section is shown. A spinner pick stores that
 * language's code and shows save, and save leaves for the main flow.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.user_details_input_after_login;

import android.view.View;
import android.widget.AdapterView;

import com.velbetec.speechtrainer.AgeGroup;
import com.velbetec.speechtrainer.AppSettings;
import com.velbetec.speechtrainer.Gender;
import com.velbetec.speechtrainer.TrainerApplication;

import java.util.Arrays;
import java.util.List;

public class GenderAgeFormPresenter implements AdapterView.OnItemSelectedListener {

  /**
   * Spinner display order, and onItemSelected uses the reported position as an index here, so
   * reordering changes both what is shown and which code is stored.
   */
  static final List<LanguageItem> languages = Arrays.asList(
      new LanguageItem("Arabic", "ar"),
      new LanguageItem("Bengali", "bn"),
      new LanguageItem("English", "en"),
      new LanguageItem("French", "fr"),
      new LanguageItem("German", "de"),
      new LanguageItem("Hindi", "hi"),
      new LanguageItem("Italian", "it"),
      new LanguageItem("Japanese", "ja"),
      new LanguageItem("Javanese", "jv"),
      new LanguageItem("Korean", "ko"),
      new LanguageItem("Malay", "ms"),
      new LanguageItem("Mandarin", "cmn"),
      new LanguageItem("Marathi", "mr"),
      new LanguageItem("Portuguese", "pt"),
      new LanguageItem("Punjabi", "pa"),
      new LanguageItem("Russian", "ru"),
      new LanguageItem("Spanish", "es"),
      new LanguageItem("Tamil", "ta"),
      new LanguageItem("Thai", "th"),
      new LanguageItem("Turkish", "tr"),
      new LanguageItem("Urdu", "ur"),
      new LanguageItem("Vietnamese", "vi"),
      new LanguageItem("Other language", "*")
  );

  private AppSettings settings;
  protected final GenderAgeFormView view;
  /**
   * Incremented on every selection event, so only the first event is ever skipped.
   */
  private int initialSelectionCount = 0;

  protected GenderAgeFormPresenter(GenderAgeFormView view) {
    this.view = view;
    settings = TrainerApplication.getSettings();
  }


  private void selectLanguage(LanguageItem language) {
    String currentLocale = language.getCode();
    settings.setUserLanguageForAsrReport(currentLocale);

    view.setSaveButtonVisible(true);
  }

  private boolean hasSavedLanguage() {
    return settings.getLocale() != null;
  }

  // True only for the first selection event.
  private boolean consumeInitialSelection() {
    // The Spinner reports its starting position once laid out; skipping that event keeps the
    // default entry from being stored as a choice. Pre-increment makes the first call see 1 and
    // return true, and every later call return false.
    return ++initialSelectionCount <= 1;
  }

  /**
   * Copies the saved locale into the ASR report language when the language section is skipped.
   */
  private void restoreSavedLanguage() {
    String currentLocale = settings.getLocale();
    settings.setUserLanguageForAsrReport(currentLocale);
  }

  public void onSaveClicked() {
    view.navigateToMain();
  }

  void onGenderSelected(Gender gender) {
    settings.setGender(gender);
    view.setGender(gender);
    view.setGenderIcons(gender);
    view.setAgeGroupFormVisible(true);
    view.showAgeGroupSection();
  }

  void onAgeGroupSelected(AgeGroup ageGroup) {
    settings.setAgeGroup(ageGroup);
    view.setAgeGroup(ageGroup);
    refreshFormState();
  }

  protected void refreshFormState() {
    // With no saved locale the user must pick a language before saving; otherwise the saved locale
    // is reused and save is offered at once.
    if (!hasSavedLanguage()) {
      view.setNativeLanguageVisible(true);
      view.showNativeLanguageSection();
    } else {
      restoreSavedLanguage();
      view.setSaveButtonVisible(true);
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    if (consumeInitialSelection()) return;

    LanguageItem languageItem = languages.get(position);
    selectLanguage(languageItem);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    // Hides save whenever the spinner reports that no item is selected.
    view.setSaveButtonVisible(false);
  }

}
