package app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * UI element that has a set of pre-labeled states, with click functionality.
 */
public class StatefulButton extends Button implements View.OnFocusChangeListener {
	
	/**
	 * Always in 0..2. Once it reaches 2 it never changes again.
	 */
	private int state;
	/**
	 * Allocated lazily with three slots. A null slot leaves the current background as it is.
	 */
	private Drawable[] stateDrawables;
	
	
	
	public StatefulButton(Context context) {
		super(context);
		state = 0;
		setOnFocusChangeListener(this);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public final int getState() {
        return state;
    }
	
	/**
	 * Sets the state to the numbered child state.
	 * 
	 * @param state Number of the desired state.
	 */
	public final void setState(int state) {
	    // once in state 2, the button keeps it
	    if (this.state == 2) {
	        return;
	    }
		if (state>=0 && state<3) {
			this.state = state;
			if (stateDrawables!=null) {
				// The transparent colour is applied first so that any earlier background colour is
				// cleared before the drawable is shown.
				Drawable d = stateDrawables[state];
				if (d!=null) {
					setBackgroundColor(Color.TRANSPARENT);
					setBackgroundDrawable(d);
				}
			}	
		}
		else {
			throw new IllegalArgumentException("State " + state + " is outside the acceptable range 0-2");
		}
	}
	
	/**
	 * Sets the specified drawable for the specified state.
	 * 
	 * @param state The state whose drawable is to be set.
	 * @param d The drawable to set.
	 */
	public final void setStateDrawable(int state, Drawable d) {
		if (state<0 || state>=3) {
			throw new IllegalArgumentException("State " + state + " is outside the acceptable range 0-2");
		}
		if (stateDrawables==null) {
			stateDrawables = new Drawable[3];
		}
		stateDrawables[state] = d;
		// Repaints at once only when the slot being set is the current state. Other slots take
		// effect on the next setState.
		if (state==this.state && d!=null) {
			setBackgroundDrawable(d);
		}
	}
	
    @Override
    public void onFocusChange(View v, boolean hasFocus) {}

}
