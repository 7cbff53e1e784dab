/*
 * Holds the flow layout's settings, read once from XML attributes in the constructor and
 * normalised by each setter so the getters only return values the layout expects. FlowRow reads
 * the orientation to decide whether a child's measured width or height counts toward the line
 * length.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.views.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.velbetec.speechtrainer.sp_new_client.AppResourceIds;

class LayoutConfiguration {

	private int orientation = LinearLayout.HORIZONTAL;
	private boolean debugDraw = false;
	private float weightDefault = 0;
	private int gravity = Gravity.TOP | Gravity.LEFT;
	private int layoutDirection = View.LAYOUT_DIRECTION_LTR;

	public LayoutConfiguration(Context context, AttributeSet attrs) {
		// Each attribute falls back to a default when absent; the typed array is recycled in
		// finally so it is released even if a read throws.
		TypedArray array = context.obtainStyledAttributes(attrs, AppResourceIds.Flowlayout);
		try {
			this.setOrientation(array.getInteger(AppResourceIds.Flowlayout_android_orientation,
					LinearLayout.HORIZONTAL));
			this.setDebugDraw(array.getBoolean(AppResourceIds.Flowlayout_debugDraw, false));
			this.setWeightDefault(array.getFloat(AppResourceIds.Flowlayout_weightDefault, 0));
			// A missing gravity reads as 0, which setGravity turns into TOP | LEFT.
			this.setGravity(array.getInteger(AppResourceIds.FlowLayout_android_gravity, 0));
			this.setLayoutDirection(array.getInteger(AppResourceIds.Flowlayout_layoutDirection, View.LAYOUT_DIRECTION_LTR));
		} finally {
			array.recycle();
		}
	}

	public int getGravity() {
		return gravity;
	}

	public void setWeightDefault(float weightDefault) {
		// Negative weights are clamped, so -1.5 is stored as 0.
		this.weightDefault = Math.max(0, weightDefault);
	}

	public void setGravity(int gravity) {

		// Fills in whichever axis is unset: BOTTOM alone becomes BOTTOM | LEFT, and 0 becomes TOP
		// | LEFT.
		if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
			gravity |= Gravity.LEFT; // default to left
		}

		if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
			gravity |= Gravity.TOP; // default to top
		}

		this.gravity = gravity;
	}

	public void setDebugDraw(boolean debugDraw) {
		this.debugDraw = debugDraw;
	}

	public int getLayoutDirection() {
		return layoutDirection;
	}

	public void setLayoutDirection(int direction) {
		// Any value other than RTL is stored as LTR, so only these two directions ever reach the
		// getter.
		direction = direction == View.LAYOUT_DIRECTION_RTL ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
		this.layoutDirection = direction;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		// Any value other than VERTICAL is stored as HORIZONTAL.
		this.orientation = orientation == LinearLayout.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
	}

	public float getWeightDefault() {
		return weightDefault;
	}

	public boolean isDebugDraw() {
		return debugDraw;
	}

}
