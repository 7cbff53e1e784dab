/*
 * A RelativeLayout with a yFraction property, which shifts the view vertically by that fraction of
 * its own height.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {

	float yFraction = 0;
	ViewTreeObserver.OnPreDrawListener preDrawListener = null;
	 
	public CustomRelativeLayout(Context context) {
	    super(context);
	}
	 
	public CustomRelativeLayout(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	 
	public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	public float getYFraction() {
	    return this.yFraction;
	}

	public void setYFraction(float yFraction) {
	    this.yFraction = yFraction;
	    // Before the first layout the height is 0, so the fraction is only stored and a
	    // CustomLayoutPreDrawListener is registered, at most once while the field stays set.
	    // Otherwise, for example, a height of 800 with fraction 0.5 gives a translationY of 400.
	    if (getHeight() == 0) {
	        if (preDrawListener == null) {
	            preDrawListener = new CustomLayoutPreDrawListener(this);
	            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	        }
	    } else {
	        float translationY = getHeight() * yFraction;
	        setTranslationY(translationY);
	    }
	}
	
}
