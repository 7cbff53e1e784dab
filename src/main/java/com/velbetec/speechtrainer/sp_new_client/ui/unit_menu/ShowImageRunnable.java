/*
 * Final step of the loading screen, posted once by ProgressRunnable to the UI thread: shows the
 * colour thumbnail, reveals the tiles and quiz button, hides the percentage, then loads, starts
 * and refreshes the menu, in that order.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu;

import android.view.View;

class ShowImageRunnable implements Runnable {

    final ProgressRunnable holder;
    ShowImageRunnable(ProgressRunnable holder) { this.holder = holder; }

    @Override
    public void run() {
        holder.activity.previewImage.setImageBitmap(holder.activity.colorBitmap);
        holder.activity.tilesLayout.setVisibility(View.VISIBLE);
        holder.activity.quizButtonBinder.updateVisibility();
        holder.activity.downloadProgressText.setVisibility(View.GONE);
        holder.activity.loadUnit();
        holder.activity.startMenu();
        holder.activity.refreshMenu();
    }
}
