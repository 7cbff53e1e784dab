/*
 * A FrameLayout that never intercepts touch events, so each touch is passed on to the child views
 * under it instead of being claimed by this container.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {

	public CustomFrameLayout (Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public CustomFrameLayout (Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) { 
	return false;
	}
	
}
