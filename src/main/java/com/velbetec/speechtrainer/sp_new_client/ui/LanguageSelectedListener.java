/*
 * Handles a tap in the language list. It stores the tapped row's tag as the translation language
 * and marks that row selected in the adapter. It then shows the language's own display name, saves
 * the locale in settings and logs the choice to analytics. Whatever happens in that block, it then
 * leaves the screen.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.tracking.event.Event;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.StringResources;

import flow.engine.ads.FlowEngine;

import java.util.Locale;

class LanguageSelectedListener implements AdapterView.OnItemClickListener {
    final SpSelectLanguageUiActivity activity;

    LanguageSelectedListener(SpSelectLanguageUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View myView, int position, long id) {
        String userLang = "";
        String userCountry = "";
        try {
            // Row 0 is accepted only when its tag is in the activity's languages list; any later
            // row is accepted as is.
            if (position > 0 || activity.languages.contains(myView.getTag())) {
                activity.translationLanguage = (String) myView.getTag();
                userLang = activity.translationLanguage;
                activity.languageAdapter.selectedPosition = position;
                activity.languageAdapter.notifyDataSetChanged();

                // The zh-Hans tag becomes language zh and country CN so that Locale can build a
                // display name. Any other tag is used whole as the language.
                if (activity.translationLanguage.equalsIgnoreCase("zh-Hans")) {
                    userLang = "zh";
                    userCountry = "CN";
                }

                Locale locale = new Locale(userLang, userCountry);
                // The name is given in the language itself, e.g. a tag of de gives Deutsch.
                userLang = locale.getDisplayName(locale);
                activity.translateToText.setText(activity.getString(StringResources.translate_to) + " " + userLang);

                // The no-translation row's tag matches the no_translation string. Choosing it
                // clears the saved locale instead of storing the tag, and it is logged as No
                // Translation.
                if (activity.translationLanguage.equals(myView.getContext().getString(StringResources.no_translation))) {
                    TrainerApplication.getSettings().setLocale(null);

                    TrainerApplication.getAnalyticsTracker().logMisc(Event.MiscSelectedLanguage, "No Translation", null);
                } else {
                    TrainerApplication.getSettings().setLocale(activity.translationLanguage);
                    TrainerApplication.getAnalyticsTracker().logMisc(Event.MiscSelectedLanguage, activity.translationLanguage, null);
                }
            }
        } catch (Exception e) {
            // A failure such as a non-String tag, or a null tag reaching equalsIgnoreCase, clears
            // the saved locale. The adapter and label may already have been updated by then.
            TrainerApplication.getSettings().setLocale(null);
        }

        // Navigation runs even when the tap was ignored or failed. After login the primary intent
        // replaces this screen; otherwise the flow engine handles it as a back step.
        if (activity.isAfterLogin) {
            Intent intent = TrainerApplication.getIntentsFactory().getPrimaryIntent();
            activity.startActivity(intent);
            activity.finish();
        } else {
            FlowEngine.getInstance().handleBackNavigation(activity);
        }
        activity.finish();

    }
}
