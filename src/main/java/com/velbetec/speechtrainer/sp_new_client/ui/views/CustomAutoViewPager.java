package com.velbetec.speechtrainer.sp_new_client.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose page changes scroll slower or faster by a factor, for pages moved by code.
 */
public class CustomAutoViewPager extends ViewPager {

    private ScaledScroller scroller;

    public CustomAutoViewPager(final Context context) {
        super(context);
        installScroller(context);
    }

    public CustomAutoViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        installScroller(context);
    }

    /**
     * The pager keeps its scroller in a private field, so the scaled one is put there.
     */
    private void installScroller(Context context) {
        try {
            // Depends on ViewPager's private field names; if either is missing, the pager keeps
            // its own scroller and the factor has no effect.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // Reuses the pager's interpolator, so only the duration changes, not the easing.
            scroller = new ScaledScroller(context, (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            // With no scroller, setScrollDurationFactor does nothing.
            scroller = null;
        }
    }

    /**
     * A factor of 4 makes a page change take four times its usual duration.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        if (scroller != null) {
            scroller.factor = scrollFactor;
        }
    }

    static class ScaledScroller extends Scroller {

        double factor = 1;

        ScaledScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // E.g. 250 ms with factor 4 becomes 1000 ms; the result is truncated to an int.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
