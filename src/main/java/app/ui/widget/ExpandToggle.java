/*
 * Button that flips between states 0 and 1 on each click and then calls an optional
 * ToggleListener.
 */
package app.ui.widget;

import android.content.Context;
import android.view.View;

public final class ExpandToggle extends StatefulButton implements View.OnClickListener {
    
    private ToggleListener listener;
    
    public ExpandToggle(Context context) {
        super(context);
        setOnClickListener(this);
    }
    
    public final void setToggleListener(ToggleListener listener) {
        this.listener = listener;
    }
    
    /**
     * Left empty without calling super, so pressed or focused states don't alter the background;
     * only setState swaps it.
     */
    @Override
    protected final void drawableStateChanged() {}
    
    @Override
    public final void onClick(View v) {
        // In state 2, setState ignores the flip, but the listener is still called.
        if (v==this) {
            setState(getState()==0?1:0);
            if (listener!=null) {
                listener.onToggle();
            }
        }
    }
    
    public interface ToggleListener {
        public void onToggle();
    }

}
