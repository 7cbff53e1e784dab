/*
 * Handles a tap on a normal category row. It logs the category id to analytics, then starts the
 * sounds flow for pronunciation categories and the speak flow otherwise, both with request code 0.
 * The CategoryIntentListener it passes along puts the category id into the stage intent when the
 * flow starts.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.view.View;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unit.builders.Category;

import app.tracking.event.Event;
import app.tracking.event.EventLabel;
import flow.engine.ads.FlowEngine;

class CategoryClickListener implements View.OnClickListener {
    final Category category;
    final BaseCategoryAdapter outer;

    CategoryClickListener(BaseCategoryAdapter adapter, Category category) {
        this.outer = adapter;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        TrainerApplication.getAnalyticsTracker().logUserProfile(Event.NavigationClickCategory, EventLabel.CategoryID.toString(), this.category.getId());

        CategoryIntentListener li=new CategoryIntentListener(this);
        // isPronunciationCategory in DashboardCategoryAdapter reads the first unit, so a category
        // with no units throws here.
        if (outer.isPronunciationCategory(category)) {
            FlowEngine.getInstance().initiateFlow("SoundsV3").startForResult(outer.activity, 0,li);
        } else {
            FlowEngine.getInstance().initiateFlow("SpeakV3").startForResult(outer.activity, 0, li);
        }
    }
}
