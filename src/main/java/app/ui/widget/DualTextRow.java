/*
 * Horizontal row of two styled TextViews, a left label and a right-aligned value, each hidden
 * until it is given non-empty text. Both constructors build the same structure and differ only in
 * the weights they fix on the two children. The setters then change colour or text on one side at
 * a time.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.TextFactory;

public final class DualTextRow extends LinearLayout {
    
    
    private TextView leftText;
    private TextView rightText;
    
    
    public DualTextRow(Context context, TextFactory.TextStyle left, TextFactory.TextStyle right) {
        super(context);
        // The 0.5 weight only matters when this row sits in a parent LinearLayout that shares
        // space by weight.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
        setBackgroundColor(Color.TRANSPARENT);
        
        leftText = TextFactory.create(left, context);
        // With FILL_PARENT widths in an exactly sized row, LinearLayout hands out the negative
        // leftover space by weight, so the larger weight gives the narrower view: for width W,
        // left gets W − 0.4W = 0.6W and right gets 0.4W when both are visible.
        leftText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.4f));
        leftText.setPadding(2, 2, 2, 2);
        leftText.setBackgroundColor(Color.TRANSPARENT);
        // Both sides start GONE, so a new row shows nothing until a setter supplies text; a lone
        // visible side gets the whole row.
        leftText.setVisibility(View.GONE);
        
        rightText = TextFactory.create(right, context);
        rightText.setGravity(Gravity.RIGHT);
        rightText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.6f));
        rightText.setPadding(2, 2, 2, 2);
        rightText.setBackgroundColor(Color.TRANSPARENT);
        rightText.setVisibility(View.GONE);
        
        addView(leftText);
        addView(rightText);
    }
    
    public DualTextRow(Context context, TextFactory.TextStyle left, TextFactory.TextStyle right, float leftWeight, float rightWeight) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
        setBackgroundColor(Color.TRANSPARENT);
        
        leftText = TextFactory.create(left, context);
        // Equal 0.5 weights split the row in half when both sides are visible.
        leftText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
        leftText.setPadding(2, 2, 2, 2);
        leftText.setBackgroundColor(Color.TRANSPARENT);
        leftText.setVisibility(View.GONE);
        
        rightText = TextFactory.create(right, context);
        rightText.setGravity(Gravity.RIGHT);
        rightText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
        rightText.setPadding(2, 2, 2, 2);
        rightText.setBackgroundColor(Color.TRANSPARENT);
        rightText.setVisibility(View.GONE);
        
        addView(leftText);
        addView(rightText);
    }
    
    public final void setLeftTextColor(int color) {
        leftText.setTextColor(color);
    }
    
    public final void setLeftText(String text) {
        // Hiding first means null or an empty string leaves the view GONE; setText is skipped
        // then, so the earlier text stays in the view, unseen.
        leftText.setVisibility(View.GONE);
        if (text!=null && text.length()>0) {
            leftText.setText(text);
            leftText.setVisibility(View.VISIBLE);
        }
    }
    
    public final void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }
    
    public final void setRightText(String text) {
        // Same rule as setLeftText: only non-empty text makes the right side visible.
        rightText.setVisibility(View.GONE);
        if (text!=null && text.length()>0) {
            rightText.setText(text);
            rightText.setVisibility(View.VISIBLE);
        }
    }

}
