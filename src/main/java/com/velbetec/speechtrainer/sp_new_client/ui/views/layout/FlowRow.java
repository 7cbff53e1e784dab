package com.velbetec.speechtrainer.sp_new_client.ui.views.layout;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of the flow layout: its views in order, the main-axis end of the last child and the
 * largest cross-axis size seen.
 */
class FlowRow {

	private final int maxLength;
	private final List<View> views = new ArrayList<View>();
	private final LayoutConfiguration configuration;
	private int maxCrossBefore;
	private int lineEnd;
	private int childStart;
	private int maxCrossSize;
	private int mainAxisPadding = 0;
	private int crossAxisPadding = 0;

	public FlowRow(int maxLength, LayoutConfiguration configuration) {
		this.maxLength = maxLength;
		this.configuration = configuration;
	}

	public int getChildStart() {
		return childStart;
	}

	/**
	 * Adds line padding (cross axis).
	 */
	public void addCrossAxisPadding(int padding) {
		crossAxisPadding += padding;
	}

	public void addView(int index, View view) {
		FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) view.getLayoutParams();

		views.add(index, view);
		// Each child begins after the previous line end plus its own spacing; with lineEnd 40,
		// spacing 8 and length 30, childStart is 48 and lineEnd becomes 78.
		childStart = lineEnd + layoutParams.getSpacingLength();
		lineEnd = childStart + layoutParams.getLength();
		// The line's thickness is the largest spacing plus thickness among its children.
		maxCrossSize = Math.max(maxCrossSize, layoutParams.getSpacingThickness()
				+ layoutParams.getThickness());
		maxCrossBefore = Math.max(maxCrossBefore, layoutParams.getSpacingThickness());
	}

	public void addView(View view) {
		addView(views.size(), view);
	}

	/**
	 * Get the cross axis padding for this line.
	 * (padding between lines).
	 */
	public int getCrossAxisPadding() {
		return crossAxisPadding;
	}

	/**
	 * Does the provided view fit on this line?
	 * 
	 * @param view whose measured size is checked
	 * @return true if the view fits within the maximum length
	 */
	public boolean fitsView(View view) { 

		int viewLength = 0;
		if (configuration.getOrientation() == LinearLayout.HORIZONTAL) {
			viewLength = view.getMeasuredWidth();
		} else {
			viewLength = view.getMeasuredHeight();
		} 
		// Only the measured size is checked, not the spacing that addView will add, so a line can
		// end past maxLength by that spacing.
		return lineEnd + viewLength <= maxLength;
	}

	/**
	 * Adds view padding (main axis).
	 */
	public void addMainAxisPadding(int padding) {
		mainAxisPadding += padding;
	}

	/**
	 * Gets view padding (main axis).
	 */
	public int getMainAxisPadding() {
		return mainAxisPadding;
	}

	public void setChildStart(int childStart) {
		// Moves the last child while keeping its length; childStart 48 and lineEnd 78 moved to 60
		// give lineEnd 90.
		int length = lineEnd - this.childStart;
		this.childStart = childStart;
		this.lineEnd = childStart + length;
	}

	public int getMaxCrossSize() {
		return maxCrossSize;
	}

	public void setMaxCrossSize(int maxCrossSize) {
		// Keeps the gap between maxCrossSize and maxCrossBefore: size 50, before 10, new size 70
		// gives before 50.
		int length = this.maxCrossSize - this.maxCrossBefore;
		this.maxCrossSize = maxCrossSize;
		this.maxCrossBefore = maxCrossSize - length;
	}

	public List<View> getViews() {
		return views;
	}

}
