/*
 * Serves a fixed list of menu rows to an Android list. Subclasses fill the list through addItem
 * and set layoutResId, and getView inflates that layout and binds each item's icon and title into
 * it. Observer registration is ignored, so the list does not announce changes after it is built.
 * isEmpty reports false whatever the count.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velbetec.speechtrainer.sp_new_client.ViewIds;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMenuAdapter implements ListAdapter {

	protected Activity activity;
	/**
	 * Layout inflated for every new row; getView uses it as is, so a subclass must assign it
	 * before the list asks for views.
	 */
	protected int layoutResId;
	private List<MenuItem> items = new ArrayList<AbstractMenuAdapter.MenuItem>();

	public AbstractMenuAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	protected void addItem(MenuItem item) {
		items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int idx) {
		return items.get(idx);
	}

	@Override
	public long getItemId(int idx) {
		// The position doubles as the id; with hasStableIds true this holds only because items are
		// appended and never reordered or removed.
		return idx;
	}

	@Override
	public int getItemViewType(int idx) {
		return 0;
	}

	@Override
	public View getView(int idx, View cv, ViewGroup pv) {
		// A recycled row is rebound in place, so every optional field below must overwrite what
		// the previous item left behind.
		View view = cv;
		if (view == null) {
			LayoutInflater inflater = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			view = inflater.inflate(layoutResId, null);
		}
		final MenuItem item = (MenuItem) getItem(idx);
		// Set optional icon
		final ImageView bgImageView = (ImageView) view.findViewById(ViewIds.side_menu_bg_image);
		final Integer iconResId = item.iconResId;
		if (iconResId != null) {
			bgImageView.setImageResource(iconResId.intValue());
		} else {
			bgImageView.setImageResource(activity.getResources().getColor(android.R.color.transparent));
		}
		// Set optional text
		if (item.titleResId > 0 || !TextUtils.isEmpty(item.titleText)) {
			final TextView titleTextView = (TextView) view.findViewById(ViewIds.side_menu_item_text);
			// A title resource wins over titleText when both are set; only a resource id above
			// zero counts as set.
			if (item.titleResId > 0) {
				titleTextView.setText(item.titleResId);
			} else {
				titleTextView.setText(item.titleText);
			}
			// getDimension already returns pixels, so the size is applied as PX to avoid a second
			// density scaling.
			if (item.titleSizeResId > 0) {
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(item.titleSizeResId));
			}
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean isEnabled(int idx) {
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	/**
	 * Plain holder for one row; getView reads only the icon and title fields, and intent and
	 * clickListener are not used in this class.
	 */
	public static class MenuItem {

		/**
		 * Boxed so null can mean no icon.
		 */
		public Integer iconResId;
		public int titleResId;
		public String titleText;
		public int titleSizeResId;
		public Intent intent;
		public View.OnClickListener clickListener;

	}

}
