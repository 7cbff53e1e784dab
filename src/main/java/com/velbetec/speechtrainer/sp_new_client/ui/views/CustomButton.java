package com.velbetec.speechtrainer.sp_new_client.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbetec.speechtrainer.sp_new_client.AppResourceIds;
import com.velbetec.speechtrainer.sp_new_client.Attr;
import com.velbetec.speechtrainer.sp_new_client.ui.fonts.TypefaceCache;

/**
 * Button that takes its font from the customFont attribute, as CustomTextView does.
 */
public class CustomButton extends AppCompatButton {
    /**
     * Only customFont is requested, so AppResourceIds.CustomText_customFont must be index 0 of
     * this array.
     */
    private static final int[] FONT_ATTRS = new int[]{
            Attr.customFont
    };

    public CustomButton(final Context context) {
        // This constructor has no attributes, so the theme typeface stays.
        super(context);
    }

    public CustomButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(this, context, attrs);
    }

    public CustomButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(this, context, attrs);
    }

    /**
     * Sets the customFont attribute's font on the view; without the attribute, or when the font
     * cannot be loaded, the theme typeface stays.
     */
    static void applyAttributes(TextView view, Context context, AttributeSet attrs) {
        // Shared with CustomEditText, so both views read the font the same way.
        final TypedArray a = context.obtainStyledAttributes(attrs, FONT_ATTRS);
        final String fontName = a.getString(AppResourceIds.CustomText_customFont);
        if (!TextUtils.isEmpty(fontName)) {
            final Typeface typeface = TypefaceCache.getInstance().loadTypeface(context, fontName);
            if (typeface != null) {
                view.setTypeface(typeface);
            }
        }
        // The array is recycled on every path, whether or not a font was set.
        a.recycle();
    }
}
