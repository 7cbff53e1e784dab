/*
 * Vertical LinearLayout with two numbered states, each tied to its own LayoutParams.
 * setStateParams registers the params for a state and applies them at once if that state is
 * current. setState switches the state, applies its params and notifies the optional
 * StateListener. Focus changes are routed to onFocusStateChanged, which subclasses can override.
 */
package app.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class StatefulLayout extends LinearLayout implements View.OnFocusChangeListener {

    protected int state;
    private int stateCount;
    private StateListener stateListener;
    private LinearLayout.LayoutParams[] stateParams;
    
    
    public StatefulLayout(Context context) {
        super(context);
        setOnFocusChangeListener(this);
        setFocusable(true);
        state = 0;
        // Two states, 0 and 1; nothing in this class changes the count.
        stateCount = 2;
        setOrientation(LinearLayout.VERTICAL);
    }
    
    public void setState(int state) {
        // An unchanged state returns early, so the listener only hears about real changes.
        if (state == this.state) {
            return;
        }
        if (state>=0 && state<stateCount) {
            this.state = state;
            // setStateParams must have supplied params for the target state first; the array stays
            // null until its first call.
            setLayoutParams(stateParams[this.state]);
            if (stateListener!=null) {
                stateListener.onStateChanged(this, state);
            }
        }
        else {
            throw new IllegalArgumentException("State " + state + " is outside the acceptable range 0-" + (stateCount-1));
        }
    }
    
    public final void setStateParams(LayoutParams params, int state) {
        if (stateParams==null) {
            stateParams = new LayoutParams[stateCount];
        }
        // There is no range check here: a state outside 0–1 throws ArrayIndexOutOfBoundsException
        // from the array.
        stateParams[state] = params;
        if (state==this.state) {
            setLayoutParams(params);
        }
    }
    
    public final void setStateListener(StateListener listener) {
        stateListener = listener;
    }
    
    public void onFocusStateChanged(boolean hasFocus) {}
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        onFocusStateChanged(hasFocus);
    }
    
    
    public interface StateListener {        
        public void onStateChanged(StatefulLayout layout, int state);
    }
}
