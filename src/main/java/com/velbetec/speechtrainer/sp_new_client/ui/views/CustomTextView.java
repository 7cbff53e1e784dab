/*
 * An AppCompat text view that takes a font name either from a custom XML attribute or from
 * setCustomFont, and applies the typeface loaded through TypefaceCache. The one-argument
 * constructor reads no attributes, so for that path only setCustomFont sets a font.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.velbetec.speechtrainer.sp_new_client.AppResourceIds;
import com.velbetec.speechtrainer.sp_new_client.Attr;
import com.velbetec.speechtrainer.sp_new_client.ui.fonts.TypefaceCache;

public class CustomTextView extends AppCompatTextView {
    /**
     * Position 0 is read through AppResourceIds.CustomText_customFont.
     */
    private static final int[] FONT_ATTRS = new int[]{
            Attr.customFont
    };

    public CustomTextView(final Context context) {
        super(context);
    }

    public CustomTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public CustomTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, FONT_ATTRS);
        final String fontName = a.getString(AppResourceIds.CustomText_customFont);
        // This is null when the attribute is missing; setCustomFont filters out empty names.
        if (fontName != null) {
            setCustomFont(context, fontName);
        }
        a.recycle();
    }

    /**
     * An empty or null name, or a name the cache cannot load, leaves the current typeface
     * unchanged.
     */
    public void setCustomFont(Context context, String font) {
        if (!TextUtils.isEmpty(font)) {
            final Typeface typeface = TypefaceCache.getInstance().loadTypeface(context, font);
            if (typeface != null) {
                setTypeface(typeface);
            }
        }
    }
}
