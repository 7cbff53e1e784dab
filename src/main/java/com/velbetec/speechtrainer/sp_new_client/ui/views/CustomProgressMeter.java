/*
 * A horizontal meter built from a layout of ten bar views. Only the last visibleBars bars are
 * shown, and the first progress of those are painted in the filled color. Attributes are read
 * first (visible bar count and two colors, with resource defaults), and then the layout is
 * inflated into this view. Bar lookup and hiding run directly in the one-argument constructor, or
 * in onFinishInflate for XML-created meters, and setBars and setProgress need that lookup to have
 * run. Only the progress value is saved, and children are frozen and thawed together with this
 * view rather than one by one.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velbetec.speechtrainer.sp_new_client.AppResourceIds;
import com.velbetec.speechtrainer.sp_new_client.ColorRes;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;

public class CustomProgressMeter extends LinearLayout {

	private int defaultEmptyColor;
	private int defaultFilledColor;
	
	// number of bars displayed
	private int visibleBars;
	/**
	 * Holds bar1 to bar10 at indices 0 to 9, and is filled by initBars.
	 */
	private View[] bars;
	/**
	 * The array size, which setBars and setProgress check counts against, and the default for
	 * visibleBars.
	 */
	private final int BAR_COUNT = 10; 
	
	private View bar1;
	private View bar2;
	private View bar3;
	private View bar4;
	private View bar5;
	private View bar6;
	private View bar7;
	private View bar8;
	private View bar9;
	private View bar10;
	
	private int emptyColor;
	private int filledColor;
	
	/**
	 * The number of filled visible bars, and the only value written by onSaveInstanceState.
	 */
	private int progress;
	
	private static String PROGRESS_KEY = "Progress";
	private static String PARENT_KEY = "ParentClass";
	
	public CustomProgressMeter(Context context) {
		super(context);
		readAttributes(context, null);
		inflateLayout(context);
		findBars();
		initBars();
		hideUnusedBars();
	}

	public CustomProgressMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		inflateLayout(context);
	}

	public CustomProgressMeter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
		inflateLayout(context);
	}

	private void initBars() {
		// Every lookup starts from an empty meter.
		progress = 0;

		bars = new View[BAR_COUNT];
        bars[0] = bar1;
        bars[1] = bar2;
        bars[2] = bar3;
        bars[3] = bar4;
        bars[4] = bar5;
        bars[5] = bar6;
        bars[6] = bar7;
        bars[7] = bar8;
        bars[8] = bar9;
        bars[9] = bar10;
	}
	
	private void inflateLayout(Context context) {
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutRes.progress_view, this);
	}

	private void readAttributes(Context context,AttributeSet attrs) {
		// These resource colors apply when an attribute is missing or attrs is null, as with the
		// one-argument constructor.
		defaultEmptyColor = context.getResources().getColor(ColorRes.progress_empty_color);
		defaultFilledColor = context.getResources().getColor(ColorRes.progress_filled_color);
		final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
				AppResourceIds.CustomProgressMeter);
		
		// A value of ten or more leaves every bar shown, because the hiding loop then runs zero
		// times.
		visibleBars = styledAttributes.getInt(
				AppResourceIds.CustomProgressMeter_visible_bars, 
				BAR_COUNT);

		emptyColor = styledAttributes.getColor(
				AppResourceIds.CustomProgressMeter_empty_color, 
				defaultEmptyColor);
		filledColor = styledAttributes.getColor(
				AppResourceIds.CustomProgressMeter_filled_color, 
				defaultFilledColor);
		styledAttributes.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The bar views exist only after inflation, so XML-created meters can only look them up
		// here.
		findBars();
		initBars();
		hideUnusedBars();
	}

	private void findBars() {
		bar1 = findViewById(ViewIds.progress_1);
		bar2 = findViewById(ViewIds.progress_2);
		bar3 = findViewById(ViewIds.progress_3);
		bar4 = findViewById(ViewIds.progress_4);
		bar5 = findViewById(ViewIds.progress_5);
		bar6 = findViewById(ViewIds.progress_6);
		bar7 = findViewById(ViewIds.progress_7);
		bar8 = findViewById(ViewIds.progress_8);
		bar9 = findViewById(ViewIds.progress_9);
		bar10 = findViewById(ViewIds.progress_10);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle){	
			Bundle bundle = (Bundle)state;

			// The bundle is unwrapped to the superclass state before calling super, because View
			// only accepts its own saved-state type.
			Parcelable parent = bundle.getParcelable(PARENT_KEY);
			super.onRestoreInstanceState(parent);

			// This repaints the bars with the restored count; getInt yields 0 when the key is
			// absent.
			setProgress(bundle.getInt(PROGRESS_KEY)); 
		} 
		else{
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle state = new Bundle();

		state.putParcelable(PARENT_KEY, super.onSaveInstanceState());
		state.putInt(PROGRESS_KEY, progress);

		return state;
	}
	
	@Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		// Only this view's own state is restored, so the bars are not restored by id; the progress
		// restore repaints them instead.
		super.dispatchThawSelfOnly(container);
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchFreezeSelfOnly(container);
	}
	
	/**
	 * Shows the last newBarCount bars and makes the leading ones invisible while keeping their
	 * space. For example, with ten bars and newBarCount 6, indices 0 to 3 are hidden and 4 to 9
	 * are shown and reset to emptyColor. The progress field keeps its value even though the shown
	 * bars are now empty, so setProgress has to be called again to repaint them.
	 */
	public void setBars(int newBarCount) {
		// ignore counts larger than the number of bars
		if (newBarCount <= bars.length) {
			visibleBars = newBarCount;
			
			for (int i = 0; i < (bars.length - newBarCount); ++i) {
				bars[i].setVisibility(View.INVISIBLE);
				bars[i].invalidate();
			}
			
			for (int i = (bars.length - newBarCount); i < bars.length; ++i) {
				bars[i].setBackgroundColor(emptyColor);
				bars[i].setVisibility(View.VISIBLE);
				bars[i].invalidate();
			}
		}
	}
	
	/**
	 * Fills the first newProgress visible bars in index order and empties the rest; hidden bars
	 * are skipped and not counted. For example, after setBars(6), setProgress(2) fills indices 4
	 * and 5 and empties 6 to 9. A count above the visible bars fills them all, and a count above
	 * ten is ignored, leaving progress unchanged.
	 */
	public void setProgress(int newProgress) {
		// progress should not be larger than number of bars
		if (newProgress <= bars.length) {
			progress = newProgress;
			int i = 0;
			for (View bar: bars) {
				// only paint bar if currently visible
				if (bar.getVisibility() == View.VISIBLE) {
					if (i < newProgress) {
						bar.setBackgroundColor(filledColor);
						bar.invalidate();
						++i;
					} else {
						bar.setBackgroundColor(emptyColor);
						bar.invalidate();
					}
				}
			}
		}
	}
	
	/**
	 * Unlike setBars, this changes visibility only and does not recolor any bar.
	 */
	private void hideUnusedBars() {
		// Hides all but the last visibleBars bars, the same ones setBars keeps visible.
		for (int i = 0; i < (bars.length - visibleBars); ++i) {
			// hide view while keeping its space
			bars[i].setVisibility(View.INVISIBLE);
		}
	}
}
