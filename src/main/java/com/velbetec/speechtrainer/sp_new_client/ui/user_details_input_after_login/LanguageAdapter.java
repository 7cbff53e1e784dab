/*
 * Spinner adapter for the native-language list. The base ArrayAdapter inflates the given row
 * layout for each entry and writes the item's toString(), which is the language name, into the
 * TextView with the id ViewIds.language.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.user_details_input_after_login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;

import java.util.List;

class LanguageAdapter extends ArrayAdapter<LanguageItem> {

  private final List<LanguageItem> languages;
  private LayoutInflater inflater;

  public LanguageAdapter(Activity activity, List<LanguageItem> languages) {
    super(activity, LayoutRes.language_list_item_gender_age_form_screen, ViewIds.language, languages);
    this.languages = languages;
    this.inflater = activity.getLayoutInflater();
  }
}
