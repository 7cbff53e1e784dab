/*
 * A text span that sets a given Typeface on the paint for both drawing and measuring. Where the
 * paint's previous style asked for bold or italic that the new typeface lacks, it fakes that style
 * instead.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.views;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Extension of Android's {@link TypefaceSpan} for custom typefaces.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    /**
     * The typeface must not be null, because applyTypeface reads its style.
     */
    public CustomTypefaceSpan(final String family, final Typeface typeface) {
        super(family);

        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(final TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    @Override
    public void updateMeasureState(final TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    /**
     * Apply the given typeface to the paint.
     */
    private static void applyTypeface(final Paint paint, final Typeface typeface) {
        final Typeface old = paint.getTypeface();
        // A paint with no typeface counts as style 0, that is, normal.
        final int oldStyle = old == null ? 0 : old.getStyle();

        // These are the style bits set in the old style but missing from the new typeface. For
        // example, an old BOLD_ITALIC (3) with a BOLD (1) typeface gives 2, so only italic is
        // faked, by a skew.
        final int fakeStyle = oldStyle & ~typeface.getStyle();

        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typeface);
    }
}
