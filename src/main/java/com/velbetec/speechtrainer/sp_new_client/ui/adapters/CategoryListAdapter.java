/*
 * Binds each Category into a dashboard row showing its image, name, colour line, completion
 * percent, purchased badge, difficulty scale and a count of unattempted units. The category data
 * comes from the given list, and the live figures come from app-wide services: the network client
 * for completion and attempt counts, the speech engine's progress map, and the stats tracker's
 * purchased plan ids. getView reuses or inflates a row, fills it through bindCategoryView, then
 * hands it to the base class's bindClickListener.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session.SessionStore;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.CategoryUnitCounter;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;
import java.util.Map;

/**
 * An adapter for category list.
 */
public class CategoryListAdapter extends BaseCategoryAdapter {

	/**
	 * Source of per-unit attempt counts used to count unattempted units.
	 */
	protected SessionStore unitStatusChecker;
	protected CategoryUnitCounter categoryCounter;
	private List<Category> categories;

	public CategoryListAdapter(Activity activity, List<Category> categories) {
		this(activity, categories, false);
	}

	public CategoryListAdapter(Activity activity, List<Category> categories, boolean addDummyCategory) {
		super(activity);
		// The caller's list is kept by reference, so adding the dummy below also grows the
		// caller's list.
		this.categories = categories;
		categoryCounter = new CategoryUnitCounter();
		unitStatusChecker = TrainerApplication.getNetworkClient();

		if (addDummyCategory) {
			// Requires a non-empty list when a dummy is requested; comparing with the last entry
			// keeps a reused list from getting a second dummy.
			Category last = categories.get(categories.size() - 1);
			Category dummy = createDummyCategory();
			if (!last.equals(dummy)) {
				this.categories.add(dummy);
			}
		}
	}

	private void bindCategoryView(Category category, View row) {
		TextView nameText = (TextView) row.findViewById(ViewIds.category_name);
		TextView descriptionText = (TextView) row.findViewById(ViewIds.category_description);
		TextView additionalInfoText = (TextView) row.findViewById(ViewIds.category_additional_info);
		TextView coverageText = (TextView) row.findViewById(ViewIds.category_coverage);
		TextView newItemsStatus = (TextView) row.findViewById(ViewIds.new_items_notification);
		ViewGroup difficultyScaleContainer = (ViewGroup) row.findViewById(ViewIds.category_difficulty_scale);
		ImageView difficultyScaleArrow = (ImageView) row.findViewById(ViewIds.category_difficulty_gauge_arrow);

		View bottomLine = row.findViewById(ViewIds.bottom_line);
		ImageView categoryImage = (ImageView) row.findViewById(ViewIds.category_image);

		RequestCreator requestCreator = Picasso.get().load(category.getImageURL());
		requestCreator.placeholder(DrawableResourceIds.shop_ic_openbook);
		requestCreator.into(categoryImage);

		// The hex string is stored without the leading hash, e.g. "FF8800" parses as "#FF8800"; an
		// empty value gives colour 0 for both the name and the bottom line.
		int color = (TextUtils.isEmpty(category.getHexCategoryColor())) ? 0 : Color
				.parseColor("#" + category.getHexCategoryColor());

		nameText.setText(category.getDisplayName());
		nameText.setTextColor(color);

		descriptionText.setText(category.getDescription());
		bottomLine.setBackgroundColor(color);
		nameText.setTextColor(color);


		// Updating units complete number
		int wholeCategoryUnitsQuantity = categoryCounter.countUnits(category);

		// Completed count divided by the category's total unit count, truncated to a whole
		// percent: 3 of 12 gives 0.25 and then 25, while 2 of 3 gives 66.
		double quantityCompleted = TrainerApplication.getNetworkClient().countCategory(category);
		double percents = quantityCompleted / wholeCategoryUnitsQuantity;

		final int percent = (int) (percents * 100);

		// The same percent drives both the background drawable's level and the label.
		coverageText.getBackground().setLevel(percent);
		coverageText.setText(percent + "%");

		// A category counts as purchased when its id is among the purchased plan ids; otherwise
		// the label is hidden but still takes up its space.
		if(isPurchased(category)){
			additionalInfoText.setVisibility(View.VISIBLE);
			additionalInfoText.setText(activity.getString(StringResources.purchased));
			additionalInfoText.setCompoundDrawablesWithIntrinsicBounds(DrawableResourceIds.catalogue_ic_purchased, 0, 0, 0);
		}else{
			additionalInfoText.setVisibility(View.INVISIBLE);
		}

		// Update difficulty level
		int minDifLevel = category.getStartLevel();
		int maxDifLevel = category.getEndLevel();
		int categoryDifLevel = (minDifLevel + maxDifLevel) * 2 / 2;
		difficultyScaleArrow.getDrawable().setLevel(categoryDifLevel);

		// Inflate difficulty scale container with difficulty values for the category
		difficultyScaleContainer.removeAllViews();
		// The container is cleared first because rows are recycled; then one dot view is added per
		// level from start to end inclusive, so levels 2 to 4 add three dots with levels 2, 3 and
		// 4.
		for (int yellowDotsCount = minDifLevel; yellowDotsCount <= maxDifLevel; yellowDotsCount++) {
			ImageView diffImageView =
					(ImageView) View.inflate(activity, LayoutRes.catalog_category_difficulty_level,
							null);
			diffImageView.getDrawable().setLevel(yellowDotsCount);
			difficultyScaleContainer.addView(diffImageView);
		}

		// Show the count of not yet attempted units within the category progress; only for
		// categories that are not pronunciation categories.
		Map<Long, Long> progress = TrainerApplication.getSpeechEngine().getProgressMap();

		// Pronunciation categories and categories missing from the progress map fall through to
		// the hidden badge.
		if (!isPronunciationCategory(category) && progress.containsKey(category.getId())) {
			int categoryProgress = progress.get(category.getId()).intValue();
			List<Unit> categoryUnits = category.getUnits();
			// Only the first progress-many units are checked; with progress 5 and 8 units, 5 are
			// checked, and if 2 of them have attempts the badge shows 3.
			if (categoryProgress < categoryUnits.size()) {
				categoryUnits = categoryUnits.subList(0, categoryProgress);
			}
			int nonAttemptedParts = categoryUnits.size();
			for (Unit unit : categoryUnits) {
				if (unitStatusChecker.countAttempts(unit) > 0) {
					nonAttemptedParts--;
				}
			}
			if (nonAttemptedParts != 0) {
				newItemsStatus.setVisibility(View.VISIBLE);
				newItemsStatus.setText(String.valueOf(nonAttemptedParts));
				// Returning keeps the badge visible; every other path reaches the GONE below.
				return;
			}
		}
		newItemsStatus.setVisibility(View.GONE);
	}

	@Override
	protected boolean isPronunciationCategory(Category category) {
		// Decided by the first unit alone, so the category must hold at least one unit.
		Unit firstUnit = category.getUnits().get(0);
		return firstUnit.isPronunciationType();
	}

	protected boolean isPurchased(Category category) {
		return TrainerApplication.getStatsTracker().getConnection().getPurchasedPlanIds().contains(category.getId());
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
		// The id follows the category object's hashCode rather than its position, so categories
		// with equal hashes share an id.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A convertView is rebound as is; a new row is inflated without a parent.
		View row = convertView;
		if (row == null) {
			row = activity.getLayoutInflater().inflate(
					LayoutRes.dashboard_single_category_row_layout, null);
		}
		final Category category = (Category) getItem(position);
		bindCategoryView(category, row);
		bindClickListener(category, row);
		return row;
	}

}
