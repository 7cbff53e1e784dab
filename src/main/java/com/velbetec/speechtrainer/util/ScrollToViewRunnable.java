/*
 * Posted by NetworkHelper.scrollToView; when run it sums the target's offsets up to the scroll
 * view into position, which must start at zero, and smooth-scrolls vertically to that y, ignoring
 * x.
 */
package com.velbetec.speechtrainer.util;

import android.graphics.Point;
import android.view.View;
import android.widget.ScrollView;

class ScrollToViewRunnable implements Runnable
{

    final ScrollView scrollView;
    final View target;
    final Point position;

    ScrollToViewRunnable(ScrollView scrollView, View target, Point position)
    {
        this.scrollView = scrollView;
        this.target = target;
        this.position = position;
    }

    @Override
    public void run()
    {
        NetworkHelper.accumulateOffset(scrollView, target.getParent(), target, position);
        // Scroll down
        scrollView.smoothScrollTo(0, position.y);
    }

}
