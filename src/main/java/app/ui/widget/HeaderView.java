/*
 * Builds a fixed, non-interactive header: a horizontal top line with a bold title, an image and a
 * padded lock image, and below it a thin gradient divider. Everything is put together in the
 * constructor, and the title text is the only input.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.DrawableLoader;
import app.common.LayoutFactory;
import app.common.TextFactory;

public final class HeaderView extends LinearLayout {
    
    public HeaderView(String text, Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(0, 0, 0, 0);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.BOTTOM);
        
        LinearLayout topLine = LayoutFactory.create(context, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topLine.setOrientation(HORIZONTAL);
        topLine.setPadding(0, 0, 0, 0);
        topLine.setGravity(Gravity.BOTTOM);
        
        TextView left = TextFactory.create(TextFactory.TextStyle.HELVETICA_14_BOLD, context);
        // Weight 1 lets the title take up the width that the images beside it leave free.
        left.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        left.setPadding(5, 5, 0, 0);
        // Bottom gravity here and on the top line lines the title up with the bottom edge of the
        // images.
        left.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        left.setBackgroundColor(Color.TRANSPARENT);
        left.setTextColor(Color.rgb(0xc8, 0x80, 0x40));
        left.setText(text);
        
        topLine.addView(left);
        
        topLine.addView(DrawableLoader.load(context, "paypal_logo_22.png"));
        
        LinearLayout lockLayout = LayoutFactory.create(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lockLayout.setPadding(5, 5, 5, 5);
        
        lockLayout.addView(DrawableLoader.load(context, "lock-icon.png"));
        
        topLine.addView(lockLayout);
        
        addView(topLine);
        
        LinearLayout line = LayoutFactory.create(context, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        line.setOrientation(HORIZONTAL);
        // The bottom padding of 10 keeps the divider clear of whatever follows the header.
        line.setPadding(5, 5, 5, 10);
        line.setGravity(Gravity.TOP);
        
        ImageView divider = new ImageView(context);
        // A fixed height of 2 pixels makes the divider a thin rule, while its width follows the
        // line.
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2));
        // The two outer stops share one colour, so the gradient is symmetric about its centre.
        GradientDrawable gradient = new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            new int[] {Color.rgb(0xa3, 0xcd, 0xed), Color.rgb(0x1b, 0x36, 0x64), Color.rgb(0xa3, 0xcd, 0xed)}
        );
        gradient.setCornerRadius(0);
        gradient.setStroke(0, Color.TRANSPARENT);
        // Alpha 128 out of 255 draws the divider at about half opacity.
        gradient.setAlpha(128);
        divider.setBackgroundDrawable(gradient);
        
        line.addView(divider);
        
        addView(line);
        
        
    }

}
