/*
 * Lists categories two per row, binding each entry of a pair to one of the row's two category
 * views. For a free variant, the constructor can add a dummy category to the last row or as an
 * extra row. bindCategory loads the icon with Picasso, colors the bottom line and name, puts the
 * name's last word on its own line and shows download progress as a percentage. Rows themselves
 * are never enabled; taps are handled by the listeners that bindClickListener sets on the category
 * views.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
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
import com.velbetec.speechtrainer.unit.builders.Category;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class DoubleCategoryAdapter extends BaseCategoryAdapter {

	private List<Pair<Category, Category>> categoryPairs;
	protected   CategoryUnitCounter viewHelper;
	protected   SessionStore        trainerState;

	public DoubleCategoryAdapter(Activity activity, List<Pair<Category, Category>> categoryList) {
		this(activity, categoryList, false);
	}

	/**
	 * With isPevFree the list must not be empty, since its last pair is read. A last pair with no
	 * second entry gets the dummy there. A full last pair gets a new row with a dummy first,
	 * unless its second already equals a dummy. The caller's list object itself is changed,
	 * because it is stored, not copied.
	 */
	public DoubleCategoryAdapter(Activity activity, List<Pair<Category, Category>> categoryList, boolean isPevFree) {
		super(activity);
		this.categoryPairs = categoryList;
		this.viewHelper = new CategoryUnitCounter();
		trainerState = TrainerApplication.getNetworkClient();
		if (isPevFree) {
			Pair<Category, Category> lastPair = this.categoryPairs.get(this.categoryPairs.size() - 1);
			Category dummy = createDummyCategory();
			if (lastPair.second == null) {
				lastPair = new Pair<Category, Category>(lastPair.first, dummy);
				this.categoryPairs.set(this.categoryPairs.size() - 1, lastPair);
			} else {
				Pair<Category, Category> dummyPair = new Pair<Category, Category>(createDummyCategory(), null);
				if (!lastPair.second.equals(dummy)) {
					this.categoryPairs.add(dummyPair);
				}
			}
		}
	}

	/**
	 * The pair's first entry is bound to left_category and its second to right_category, whatever
	 * the local names say. A null entry makes its view INVISIBLE rather than GONE, so the row
	 * keeps both columns.
	 */
	private void bindRow(View pair, int position) {
		Pair<Category, Category> m = (Pair<Category, Category>) getItem(position);
		Category rightCategory = m.first;
		Category leftCategory = m.second;

		View leftView = pair.findViewById(ViewIds.left_category);
		View rightView = pair.findViewById(ViewIds.right_category);
		if (rightCategory != null) {
			bindCategory(rightCategory, leftView);
			bindClickListener(rightCategory, leftView);
			leftView.setVisibility(View.VISIBLE);
		} else {
			leftView.setVisibility(View.INVISIBLE);
		}

		if (leftCategory != null) {
			rightView.setVisibility(View.VISIBLE);
			bindCategory(leftCategory, rightView);
			bindClickListener(leftCategory, rightView);
		} else {
			rightView.setVisibility(View.INVISIBLE);
		}
	}

	private void bindCategory(Category category, View v) {
		int color;
		ImageView icon = (ImageView) v.findViewById(ViewIds.category_image);
		// With an empty URL no request is made and the icon is left as it is.
		if (!TextUtils.isEmpty(category.getImageURL())) {
			final RequestCreator request;
			request = Picasso.get().load(category.getImageURL());
			request.placeholder(DrawableResourceIds.shop_ic_openbook);
			request.into(icon);
		}

		View bottomLine = v.findViewById(ViewIds.bottom_line);
		// An empty hex value gives color 0, which is fully transparent. A value Color.parseColor
		// rejects falls back to white. For example "ff8800" becomes #ff8800, used for both the
		// bottom line and the name text.
		try {
			if (!TextUtils.isEmpty(category.getHexCategoryColor())) {
				color = Color.parseColor("#" + category.getHexCategoryColor());
			} else {
				color = 0;
			}
		} catch (Exception e) {
			color = Color.parseColor("#ffffff");
		}
		bottomLine.setBackgroundColor(color);
		TextView textView = (TextView) v.findViewById(ViewIds.category_name);
		String categoryName = category.getDisplayName();
		// Only the last space becomes a line break: "Daily English Words" shows "Daily English"
		// above "Words".
		if (categoryName.contains(" ")) {
			int lastIndexOfSpace = categoryName.lastIndexOf(" ");
			categoryName = new StringBuilder(categoryName).replace(lastIndexOfSpace, lastIndexOfSpace + 1, "\n").toString();
		}
		textView.setText(categoryName);
		textView.setTextColor(color);
		textView = (TextView) v.findViewById(ViewIds.category_coverage);
		// Real coverage is looked up only for a category that is not the dummy; otherwise the bar and label
		// are reset to 0%.
		if (!category.isDummy()) {
			// The cast drops any fraction of the progress, and the same integer sets the
			// background level and the label, e.g. 42 shows "42%".
			int coverage = (int) TrainerApplication.getUnitStorage().getDownloadProgress(category.getId());
			textView.getBackground().setLevel(coverage);
			textView.setText(coverage + "%");
		} else {
			textView.getBackground().setLevel(0);
			textView.setText("0%");
		}
	}

	@Override
	protected boolean isPronunciationCategory(Category category) {
		// Looks only at the first unit, so a category with no units throws
		// IndexOutOfBoundsException here.
		return category.getUnits().get(0).isPronunciationType();
	}

	@Override
	public int getCount() {
		return categoryPairs.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryPairs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the pair's hashCode, which depends on both entries and is not guaranteed to be
		// unique.
		return ((Pair<Category, Category>) (getItem(position))).hashCode();
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row reports disabled, so list-level item clicks do not fire; only the inner
		// category views react.
		return false;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as is, and bindRow rewrites its visibility, texts, colors and
		// listeners.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(LayoutRes.dashboard_double_category_row_layout, null);
		}
		bindRow(view, position);
		return view;
	}
}
