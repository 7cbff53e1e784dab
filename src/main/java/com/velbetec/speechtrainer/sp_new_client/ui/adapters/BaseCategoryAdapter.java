/*
 * Shared base for category lists: it holds the activity, builds a placeholder dummy category and
 * attaches the click listener each category row needs. Subclasses decide through
 * isPronunciationCategory which flow a normal category opens.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.unit.builders.Category;

public abstract class BaseCategoryAdapter extends BaseAdapter {
    protected final Activity activity;

    /**
     * Read by CategoryClickListener to choose the flow; it is not asked about the dummy, which
     * gets the other listener.
     */
    protected abstract boolean isPronunciationCategory(Category category);

    public BaseCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The dummy has id -1 and a color string without '#'; bindCategory in DashboardCategoryAdapter
     * adds the '#', turning it into #ffffff.
     */
    protected Category createDummyCategory(){
        Category dummyCategory = new Category();
        dummyCategory.setId(Long.valueOf(-1L));
        dummyCategory.setDisplayName(activity.getString(StringResources.sounds_dummy_category_title));
        dummyCategory.setHexCategoryColor("ffffff");
        dummyCategory.setDummy(true);
        return dummyCategory;
    }

    protected void setDummyClickListener(Category category, View view) {
        view.setOnClickListener(new DummyCategoryClickListener(this, category));
    }

    /**
     * The dummy category gets the dummy listener; every other category gets the flow listener.
     */
    protected void bindClickListener(Category category, View view) {
        if (category.isDummy()) {
            setDummyClickListener(category, view);
        }
        else{
            view.setOnClickListener(new CategoryClickListener(this, category));
        }
    }
}
