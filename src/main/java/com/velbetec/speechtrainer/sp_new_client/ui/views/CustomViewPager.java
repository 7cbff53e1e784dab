/*
 * A ViewPager that ignores swipes unless paging is enabled. While the flag is off, both intercept
 * and touch handling return false without reaching the pager.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging can be enabled or disabled.
 */
public class CustomViewPager extends ViewPager {

    /**
     * This is false by default, so a new pager does not page by touch until setPagingEnabled(true)
     * is called.
     */
    private boolean pagingEnabled;

    public CustomViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Short-circuiting means super is not called at all while paging is disabled.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(final boolean enabled) {
        pagingEnabled = enabled;
    }
}
