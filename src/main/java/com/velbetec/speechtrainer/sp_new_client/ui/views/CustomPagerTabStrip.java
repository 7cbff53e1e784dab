/*
 * A pager tab strip that reads an optional font name from its XML attributes when constructed.
 * After each layout pass, it applies the matching typeface from TypefaceCache to every TextView
 * child, so tab titles laid out after construction also get the font.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.view.PagerTabStrip;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velbetec.speechtrainer.sp_new_client.AppResourceIds;
import com.velbetec.speechtrainer.sp_new_client.Attr;
import com.velbetec.speechtrainer.sp_new_client.ui.fonts.TypefaceCache;

public class CustomPagerTabStrip extends PagerTabStrip {
    private String fontName;
    private Context context;

    /**
     * A one-entry attribute list. The index read from it, AppResourceIds.CustomText_customFont,
     * has to point at position 0 of this array.
     */
    private static final int[] ATTRS = new int[]{
            Attr.customFont
    };

    public CustomPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setProperties(attrs);
    }

    private void setProperties(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // This is null when the attribute is absent, and onLayout then skips all font handling.
        fontName = a.getString(AppResourceIds.CustomText_customFont);

        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // This runs on every layout pass. If the cache returns a null typeface, the children keep
        // their current font.
        if (!TextUtils.isEmpty(fontName)) {
            Typeface typeface = TypefaceCache.getInstance().loadTypeface(context, fontName);
            if (typeface != null) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child instanceof TextView) {
                        TextView textView = (TextView) child;
                        textView.setTypeface(typeface);
                    }
                }
            }
        }
    }
}
