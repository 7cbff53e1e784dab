/*
 * Lists dashboard categories and binds each row: the image via Picasso, the name and percentage
 * tinted with the category color, and a progress level read from unit storage. Levels are cached
 * per category id in levelCache, and that cache is dropped whenever notifyDataSetChanged runs, so
 * the next binds read fresh values. Click handling comes from BaseCategoryAdapter, which sends the
 * optional trailing dummy category to its own listener.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.CategoryUnitCounter;
import com.velbetec.speechtrainer.session.SessionStore;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.logging.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DashboardCategoryAdapter extends BaseCategoryAdapter {
    private static final String TAG="f";
    protected SessionStore profile;
    private List<Category> categories;
    private Set<Long> unlockedIds;
    private CategoryUnitCounter coverageHelper;
    private Map<Long, Integer> levelCache;
    private Map<Long,Long> coverageMap;

    /**
     * With addDummy, the caller's list itself gains the dummy at its end, unless its last element
     * equals a freshly built dummy. The list must then be non-empty, because get(size - 1) on an
     * empty list throws IndexOutOfBoundsException.
     */
    public DashboardCategoryAdapter(Activity activity, List<Category> categories, boolean addDummy) {
        super(activity);
        this.levelCache = new HashMap<>();
        this.categories = categories;
        coverageHelper = new CategoryUnitCounter();
        profile = TrainerApplication.getNetworkClient();
        unlockedIds = getPurchasedIds();
        coverageMap=TrainerApplication.getSpeechEngine().getProgressMap();
        if(addDummy){
            Category lastCategory = categories.get(categories.size()-1);
            Category dummyCategory = createDummyCategory();
            if(lastCategory.equals(dummyCategory)) // the dummy category is already last
                return;
            this.categories.add(dummyCategory);
        }
    }

    public DashboardCategoryAdapter(Activity activity, List<Category> categories){
        this(activity,categories,false);
    }

    @Override
    protected boolean isPronunciationCategory(Category category){
        final Unit firstUnit = category.getUnits().get(0);
        return firstUnit.isPronunciationType();
    }

    public void clearLevelCache() {
        this.levelCache = new HashMap<>();
    }

    protected Set<Long> getPurchasedIds(){
        return TrainerApplication.getStatsTracker().getConnection().getPurchasedPlanIds();
    }


    protected void bindCategory(Category category, View view) {
        long catId = category.getId();

        ImageView imageView = (ImageView) view.findViewById(ViewIds.dashboard_category_image);
        TextView categoryDisplayName = (TextView) view.findViewById(ViewIds.dashboard_category_name);
        TextView coverage = (TextView) view.findViewById(ViewIds.dashboard_category_coverage_text);

        final String imageUrl = category.getImageURL();
        // A null or blank URL is only logged; Picasso is not called and the image view keeps what
        // it showed before.
        if (imageUrl == null || (imageUrl.trim().length() < 1)) {
            Logger.error(TAG,"The image url of category with id %s is empty",String.valueOf(catId));
        }
        else{
            RequestCreator pic = Picasso.get().load(imageUrl);
            pic.placeholder(DrawableResourceIds.shop_ic_openbook); // a placeholder image for when the image was not loaded yet
            pic.into(imageView);
        }

        // A missing color string leaves the text transparent. A value such as ffffff becomes
        // #ffffff before parsing, and Color.parseColor throws IllegalArgumentException on any
        // string it cannot parse.
        int color = Color.TRANSPARENT;
        String hexCategoryColor = category.getHexCategoryColor();
        if (!TextUtils.isEmpty(hexCategoryColor)) {
            if (!hexCategoryColor.startsWith("#")) {
                hexCategoryColor = "#" + hexCategoryColor;
            }
            color = Color.parseColor(hexCategoryColor);
        }

        categoryDisplayName.setText(category.getDisplayName());
        categoryDisplayName.setTextColor(color);

        categoryDisplayName.setTextColor(color);

        coverageHelper.countUnits(category);

        int categoryLevel;

        // The first bind of a category stores its download progress, cast to int, under its id;
        // later binds reuse it until clearLevelCache replaces the map.
        if (this.levelCache.containsKey(catId)) {
            categoryLevel = this.levelCache.get(catId);
        } else {
            categoryLevel = (int) (TrainerApplication.getUnitStorage().getDownloadProgress(catId));
            this.levelCache.put(catId, categoryLevel);
        }

        // The same number drives both the background drawable's level and the text, so 42 shows as
        // 42%.
        coverage.getBackground().setLevel(categoryLevel);
        final int percentage = categoryLevel;
        coverage.setText(percentage+"%");
        coverage.setTextColor(color);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the category's hashCode, so it is only as stable and distinct as that method.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            final LayoutInflater inflater = this.activity.getLayoutInflater();
            view = inflater.inflate(LayoutRes.dashboard_single_category_list_item, parent, false);
        }

        final Category category = (Category) getItem(position);

        bindCategory(category, view);

        bindClickListener(category, view);

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        this.clearLevelCache();
        super.notifyDataSetChanged();
    }
}
