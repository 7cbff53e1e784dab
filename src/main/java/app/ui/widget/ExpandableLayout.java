/*
 * Vertical layout with a header row that is always shown and a detail row that appears only in
 * state 1. The header holds an ExpandToggle that is neither clickable nor focusable. A click on
 * the layout is forwarded to the toggle, which flips its own state and calls back onToggle.
 * setState then applies the state's layout params, notifies the listener through StatefulLayout,
 * shows or hides the detail row and brings the toggle back in line. setExpandable switches
 * clickability, focus and toggle visibility together.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ExpandableLayout extends StatefulLayout implements View.OnClickListener, ExpandToggle.ToggleListener {

    protected LinearLayout headerRow;
    protected LinearLayout detailRow;
    protected ExpandToggle toggle;
    
    public ExpandableLayout(Context context) {
        super(context);
        setOnClickListener(this);
        setOnFocusChangeListener(this);
        
        headerRow = new LinearLayout(context);
        headerRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerRow.setOrientation(HORIZONTAL);
        headerRow.setGravity(Gravity.RIGHT);
        headerRow.setPadding(5, 5, 5, 5);
        
        detailRow = new LinearLayout(context);
        LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        detailParams.gravity = Gravity.CENTER_HORIZONTAL;
        detailRow.setLayoutParams(detailParams);
        detailRow.setPadding(5, 0, 5, 5);
        
        addView(headerRow);
        addView(detailRow);   
        detailRow.setVisibility(View.GONE);
        
        toggle = new ExpandToggle(context);
        toggle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        toggle.setToggleListener(this);
        toggle.setGravity(Gravity.CENTER_VERTICAL);
        toggle.setVisibility(View.GONE);
        toggle.setClickable(false);
        toggle.setFocusable(false);
        headerRow.addView(toggle);
    }

    
    @Override
    public final void onToggle() {
        // Flips from the layout's own state rather than the toggle's; setState then forces the
        // toggle to match, so the two stay in step.
        setState(state==1?0:1);
    }
    
    
    @Override
    public void setState(int state) {
        // super.setState returns early when the state is unchanged and needs setStateParams to
        // have supplied params for the target state; the visibility and toggle updates below run
        // either way.
        super.setState(state);
        if (state == 1) {
            detailRow.setVisibility(View.VISIBLE);
            toggle.setState(1);
        }
        else {
            detailRow.setVisibility(View.GONE);
            toggle.setState(0);
        }
    }
    
    public final void setExpandedDrawable(Drawable d) {
        if (toggle == null) {
            return;
        }
        // The scale is e_2.p().m() squared: with 1.5 it is 2.25, so a drawable with a 20×10
        // minimum size gives a 45×22 toggle, with 22.5 cut to 22 by the int cast.
        float scaleRatio = (float) Math.pow(com.paypal.android.MEP.e_2.p().m(), 2f);
        int scaledWidth = (int)((float)d.getMinimumWidth() * scaleRatio);
        int scaledHeight = (int)((float)d.getMinimumHeight() * scaleRatio);
        toggle.setStateDrawable(1, d);
        // Both drawable setters replace the toggle's layout params, so whichever runs last fixes
        // its size.
        toggle.setLayoutParams(new LinearLayout.LayoutParams(scaledWidth, scaledHeight));
    }
    
    public final void setCollapsedDrawable(Drawable d) {
        if (toggle == null) {
            return;
        }
        float scaleRatio = (float) Math.pow(com.paypal.android.MEP.e_2.p().m(), 2f);
        int scaledWidth = (int)((float)d.getMinimumWidth() * scaleRatio);
        int scaledHeight = (int)((float)d.getMinimumHeight() * scaleRatio);
        toggle.setStateDrawable(0, d);
        toggle.setLayoutParams(new LinearLayout.LayoutParams(scaledWidth, scaledHeight));
    }
    
    public final void setExpandable(boolean expandable) {
        if (expandable) {
            setClickable(true);
            setFocusable(true);
            toggle.setVisibility(View.VISIBLE);
        }
        else {
            setClickable(false);
            setFocusable(false);
            toggle.setVisibility(View.GONE);
            // Hiding the detail row directly leaves state unchanged and does not notify the state
            // listener.
            detailRow.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Passing the toggle itself meets its v==this check; since the toggle is not clickable,
        // this is the path by which the layout expands and collapses.
        toggle.onClick(toggle);
    }
   
}
