/*
 * Waits for the first layout pass to read the loading circle's size and edges into the activity,
 * removes itself so it runs only once, then draws the progress arc at 100.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu;

import android.view.ViewTreeObserver;

class UnitMenuMaterialBuLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SpUnitMenuMaterialBUUiActivity activity;
    UnitMenuMaterialBuLayoutListener(SpUnitMenuMaterialBUUiActivity activity) { this.activity = activity; }

    @Override
    public void onGlobalLayout() {
        // View sizes and edges are zero before layout, so they are read in this callback.
        activity.circleHeight = activity.loadingCircleImage.getHeight();
        activity.circleWidth = activity.loadingCircleImage.getWidth();
        activity.arcLeft = activity.loadingCircleImage.getLeft();
        activity.arcTop = activity.loadingCircleImage.getTop();
        activity.arcRight = activity.loadingCircleImage.getRight();
        activity.arcBottom = activity.loadingCircleImage.getBottom();

        activity.loadingCircleImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.drawProgressArc(activity.loadingCircleImage, 100);
    }
}
