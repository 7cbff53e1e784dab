package com.velbetec.speechtrainer.sp_new_client.ui.views;

import android.view.ViewTreeObserver;

/**
 * Applies a y fraction set before the first layout once the layout has a height, then removes
 * itself.
 */
class CustomLayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final CustomRelativeLayout layout;

    CustomLayoutPreDrawListener(CustomRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first so it runs only once, and the layout's reference to it is cleared.
        layout.getViewTreeObserver().removeOnPreDrawListener(this);
        layout.preDrawListener = null;
        layout.setYFraction(layout.yFraction);
        // Returning true lets this frame draw.
        return true;
    }
}
